package unnamed;

/**
 * Both non-default constructors start maxState and lastState at RESUMED; only the three-argument
 * one sets isReorder.
 */
public final class FragmentEntry {
    public int opCode;
    public HostFragment fragment;

    public int enterAnim;
    public int exitAnim;
    public int popEnterAnim;
    public int popExitAnim;

    public boolean isReorder;
    public LifecycleState maxState;
    public LifecycleState lastState;

    public FragmentEntry(int opCode, HostFragment fragment) {
        this.opCode = opCode;
        this.fragment = fragment;
        this.isReorder = false;
        this.maxState = LifecycleState.RESUMED;
        this.lastState = LifecycleState.RESUMED;
    }

    public FragmentEntry(int opCode, HostFragment fragment, int idc) {//多了一个未使用的参数，isReorder 为 true
        this.opCode = opCode;
        this.fragment = fragment;
        this.isReorder = true;
        this.maxState = LifecycleState.RESUMED;
        this.lastState = LifecycleState.RESUMED;
    }

    /**
     * Leaves every field at its default: null fragment and states, zero animations, isReorder
     * false.
     */
    public FragmentEntry() {
    }

}
