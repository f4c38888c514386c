package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Result contract that opens a document tree, requests permissions, starts an
 * activity or starts an intent sender, depending on its kind.
 */
public final class ResultContract extends BaseResultContract {

    /**
     * Kinds 0, 1 and 2 have their own branches. Every other value builds an intent-sender request.
     */
    @Override
    public final Intent createIntent(final HostContext context,
                                            final Object input) {
    	switch (kind) {
    		default: {
    			var sendRequest = (SenderRequest) input;
    			final var intent = new Intent("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST");

    			// Move the options bundle from the fill-in intent to the request intent
		        final var activityOptions = sendRequest.fillInIntent;
		        if (activityOptions != null) {
		            final var options = activityOptions.getBundleExtra("androidx.activity.result.contract.extra.ACTIVITY_OPTIONS_BUNDLE");
		            if (options != null) {
		                intent.putExtra("androidx.activity.result.contract.extra.ACTIVITY_OPTIONS_BUNDLE", options);
		                activityOptions.removeExtra("androidx.activity.result.contract.extra.ACTIVITY_OPTIONS_BUNDLE");
		                // When this flag is set, the fill-in intent is dropped from the request
		                // entirely. The options were already moved and removed from the caller's
		                // fill-in intent above.
		                if (activityOptions.getBooleanExtra("androidx.fragment.extra.ACTIVITY_OPTIONS_BUNDLE", false)) {
		                    sendRequest = new SenderRequest(sendRequest.intentSender, null,
		                            sendRequest.flagsMask, sendRequest.flagsValues);
		                }
		            }
		        }
		        intent.putExtra("androidx.activity.result.contract.extra.INTENT_SENDER_REQUEST", sendRequest);

		        // Logs only when level 2 logging is enabled.
		        if (FragmentHost.isLoggingEnabled(2)) {
		            Log.v("FragmentManager", "CreateIntent created the following intent: "
		                    + intent);
		        }

		        return intent;
    		}
    		case 0: {
    			var input0 = (Uri) input;

    	        final var intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
    	        // A null Uri opens the picker without a starting location.
    	        if (input0 != null) {
    	            intent.putExtra("android.provider.extra.INITIAL_URI", input0);
    	        }

    	        return intent;
    		}
    		case 1: {
    			final var input0 = (String[]) input;
    	        final var intent = new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")
    	                .putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input0);
    	        return intent;
    		}
    		case 2: {
    			final var input0 = (Intent) input;
    	        // The caller's intent is launched as is.
    	        return input0;
    		}
    	}
    }

    @Override
    public SynchronousResult getSynchronousResult(final HostContext context,
                                                               final Object input) {
    	// Null means no immediate result and the request must be launched. Kind 0 always returns
    	// null.
    	switch (kind) {
    		default: {
                return super.getSynchronousResult(context, input);
    		}
    		case 0: {
    			var input0 = (Uri) input;

    	        return null;
    		}
    		case 1: {
    			final var input0 = (String[]) input;

    	        // An empty permission list completes at once with an empty map.
    	        if (input0.length == 0) {
    	            return new SynchronousResult(EmptyMap.INSTANCE);
    	        }

    	        for (final var getOrDefault : input0) {
    		    	final var getOrDefault2 = PairingHttp.checkPermission(context, getOrDefault);
                    // A single nonzero check result sends the whole request through the launch
                    // path.
                    if (getOrDefault2 != 0) return null;
    	        }

    	        final var mapCapacity = CollectionUtils.mapCapacity(input0.length);
    	        // Capacity is at least 16. Insertion order follows the input, and duplicate names
    	        // collapse into one key.
    	        final var result = new LinkedHashMap<String, Boolean>(mapCapacity < 16 ? 16 : mapCapacity);
    	        for (final var element : input0) {
                    result.put(element, Boolean.TRUE);
    	        }

    	        return new SynchronousResult(result);
    		}
    	}
    }

    @Override
    public final Object parseResult(final int resultCode, final Intent intent) {
    	switch (kind) {
    		default: {
    	        return new ActivityResult(resultCode, intent);
    		}
    		case 0: {
    			// Any result other than RESULT_OK yields a null Uri.
    			final Intent data = resultCode == Activity.RESULT_OK ? intent : null;
    	        return data != null ? data.getData() : null;
    		}
    		case 1: {
    			// A cancelled request or missing data gives an empty map, never null.
    			if (resultCode != Activity.RESULT_OK || intent == null) {
    	            return EmptyMap.INSTANCE;
    	        }

    	        final var permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
    	        final var grantResults = intent
    	                .getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
    	        if (grantResults == null || permissions == null) {
    	            return EmptyMap.INSTANCE;
    	        }

    	        final List<Boolean> voult = new ArrayList<>(grantResults.length);
    	        for (final int result : grantResults) {
    		    	// A grant result of 0 counts as granted.
    		    	voult.add(result == 0);
    	        }

    	        final List<String> v = new ArrayList<>();
    	        for (final String permission : permissions) {
    	            // Null permission names are skipped.
    	            if (permission != null) {
    	                v.add(permission);
    	            }
    	        }

    	        final var result = new ArrayList<ValuePair>(Math.min(IterableUtils.collectionSize(v), IterableUtils.collectionSize(voult)));

    	        final var permissionIterator = v.iterator();
    	        final var resultIterator = voult.iterator();
    	        // Pairs by position and stops at the shorter list: 3 permissions with 2 results
    	        // give 2 entries.
    	        while (permissionIterator.hasNext() && (resultIterator.hasNext())) {
    	        	final var permission = permissionIterator.next();
    		    	final var grantResult = resultIterator.next();
    		    	result.add(new ValuePair(permission, grantResult));
    	        }

    	        return CollectionUtils.toMap(result);
    		}
    	}
    }

    // 0 = OpenDocumentTree
    // 1 = RequestMultiplePermissions
    // 2 = StartActivityForResult
    // other = StartIntentSenderForResult
    public final int kind;

	public ResultContract(final int kind) {
		super();

		this.kind = kind;
	}
}
