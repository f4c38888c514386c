/*
 * A StateTask that renews a responder's records. Each status update advances its state, and the
 * task cancels itself once that state is no longer active. Both apply methods add records at the
 * task's ttl as answers, one by one. The records come from the responder's host info, or from a
 * given service entry together with that host info. Each add returns a message, and that message
 * is passed to the next add. The task can run only while its responder is neither closing nor
 * closed.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Logger;

public final class RenewalTask extends StateTask {

  // the logger is looked up but not kept
  static {
    Logger.getLogger(RenewalTask.class.getName());
  }

  @Override
  public final boolean cancel() {
    // Detaches first, then lets the superclass perform the actual cancellation and supply its
    // result.
    detach();
    return super.cancel();
  }

  @Override
  public final String describe() {
    // With no responder, the name part is empty, giving "Renewer()".
    return BuilderText.complete(new StringBuilder("Renewer("), responder != null ? responder.name : "", ")");
  }

  @Override
  public final void updateStatus() {
    // The advanced state is stored before the check, so it is kept even when it triggers
    // cancellation.
    if (!(state = state.advance()).isActive()) {
      cancel();
    }
  }

  @Override
  public final OutgoingMessage applyRenewals(OutgoingMessage src) throws IOException {
    for (ResourceRecord record : (ArrayList<ResourceRecord>) responder.hostInfo.records(ttl, true)) {
      src = addAnswer(src, null, record);
    }
    return src;
  }

  @Override
  public final OutgoingMessage applyRenewalsWith(ServiceEntry loader, OutgoingMessage src) throws IOException {
    LocalHost hostInfo = responder.hostInfo;
    for (ResourceRecord record : (ArrayList<ResourceRecord>) loader.records(ttl, hostInfo)) {
      src = addAnswer(src, null, record);
    }
    return src;
  }

  @Override
  public final boolean canRun() {
    Responder responder = this.responder;
    return !responder.isClosing() && !responder.isClosed();
  }

  @Override
  public final OutgoingMessage createEmptyResult() {
    return new OutgoingMessage(0x00008400);
  }

  @Override
  public final String getStateName() {
    return "renewing";
  }

  @Override
  public final void releaseRenewal() {
    responder.onRenewalDone();
  }

  @Override
  public final String toString() {
    return describe() + " state: " + state;
  }

  public RenewalTask(Responder ctx, int id) {
    super(ctx, id);
  }
}
