package unnamed;

/**
 * Result of a support request: the case id given to the user (the session id) and the status, 2 sent
 * or 3 not sent.
 */
public final class DiagnosticReport {
    public final String caseId;
    public final int status;

    public DiagnosticReport(String caseId, int status) {
        this.caseId = caseId;
        this.status = status;
    }
}
