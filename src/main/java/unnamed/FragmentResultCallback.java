/*
 * Routes a launcher result back to the fragment that started it, choosing the handling by mode: 0
 * for permission requests, 1 for activity results, and any other value for intent-sender results.
 * Each case removes the oldest PendingRequest from the owner's pendingRequests, so results must
 * arrive in the order the requests were queued. It then finds the fragment by its who through the
 * owner's fragments, logging a FragmentManager warning when either is missing.
 */
package unnamed;

import android.util.Log;

import java.util.ArrayList;
import java.util.Map;

public final class FragmentResultCallback implements ResultCallback {
   public final int mode;
   public final FragmentHost owner;

   public FragmentResultCallback(FragmentHost owner, int mode) {
      this.mode = mode;
      this.owner = owner;
   }

   @Override
   public final void onResult(Object result) {
      switch(this.mode) {
      case 0:
         Map grants = (Map)result;
         // The grant map is split into parallel arrays in map iteration order, with true becoming
         // 0 and false becoming -1; {camera=true, mic=false} gives [0, -1].
         String[] permissions = (String[])grants.keySet().toArray(new String[0]);
         ArrayList granted = new ArrayList(grants.values());
         int[] grantResults = new int[granted.size()];

         for(int index = 0; index < granted.size(); ++index) {
            grantResults[index] = ((Boolean)granted.get(index)).booleanValue() ? 0 : -1;
         }

         // The request is dequeued even when its fragment is unknown, so the next result pairs
         // with the next request.
         PendingRequest permissionRequest = (PendingRequest)this.owner.pendingRequests.pollFirst();
         if (permissionRequest == null) {
            Log.w("FragmentManager", "No permissions were requested for " + this);
         } else {
            String permissionWho = permissionRequest.who;
            if (this.owner.fragments.findFragmentByWho(permissionWho) == null) {
               Log.w("FragmentManager", "Permission request result delivered for unknown Fragment " + permissionWho);
            }
         }
         break;
      case 1:
         ActivityResultData activityResult = (ActivityResultData)result;
         PendingRequest activityRequest = (PendingRequest)this.owner.pendingRequests.pollFirst();
         if (activityRequest == null) {
            Log.w("FragmentManager", "No Activities were started for result for " + this);
         } else {
            String activityWho = activityRequest.who;
            int activityRequestCode = activityRequest.requestCode;
            HostFragment activityFragment = this.owner.fragments.findFragmentByWho(activityWho);
            if (activityFragment == null) {
               Log.w("FragmentManager", "Activity result delivered for unknown Fragment " + activityWho);
            } else {
               // Forwards the stored request code together with the result code and data.
               activityFragment.onActivityResult(activityRequestCode, activityResult.resultCode, activityResult.data);
            }
         }
         break;
      // Every mode other than 0 and 1 is handled here as an intent-sender result.
      default:
         ActivityResultData senderResult = (ActivityResultData)result;
         PendingRequest senderRequest = (PendingRequest)this.owner.pendingRequests.pollFirst();
         if (senderRequest == null) {
            Log.w("FragmentManager", "No IntentSenders were started for " + this);
         } else {
            String senderWho = senderRequest.who;
            int senderRequestCode = senderRequest.requestCode;
            HostFragment senderFragment = this.owner.fragments.findFragmentByWho(senderWho);
            if (senderFragment == null) {
               Log.w("FragmentManager", "Intent Sender result delivered for unknown Fragment " + senderWho);
            } else {
               senderFragment.onActivityResult(senderRequestCode, senderResult.resultCode, senderResult.data);
            }
         }
      }

   }
}
