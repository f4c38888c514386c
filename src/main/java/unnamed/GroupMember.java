package unnamed;

/**
 * What one device's AirPlay TXT record says about its timing group: tsid/tsm, the leader flag
 * from sf bit 0x2000, gpn, the model, gid, igl, gcgl, pgid, pgcgl, and whether it is detached
 * from the group (gid outside tsid, or gcgl and pgcgl both false).
 */
public final class GroupMember {
    public final String groupId;
    public final String timingMode;
    public final Boolean isLeader;
    public final String groupName;
    public final String modelName;
    public final String groupUuid;
    public final Boolean masterPossible;
    public final Boolean controlPossible;
    public final String parentGroupId;
    public final Boolean parentControlPossible;
    public final boolean isMaster;

    public GroupMember(String groupId, String timingMode, Boolean isLeader, String groupName, String modelName, String groupUuid,
            Boolean masterPossible, Boolean controlPossible, String parentGroupId, Boolean parentControlPossible, boolean isMaster) {
        this.groupId = groupId;
        this.timingMode = timingMode;
        this.isLeader = isLeader;
        this.groupName = groupName;
        this.modelName = modelName;
        this.groupUuid = groupUuid;
        this.masterPossible = masterPossible;
        this.controlPossible = controlPossible;
        this.parentGroupId = parentGroupId;
        this.parentControlPossible = parentControlPossible;
        this.isMaster = isMaster;
    }
}
