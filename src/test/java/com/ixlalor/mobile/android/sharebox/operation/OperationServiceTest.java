/*
 * Tests the operation layer against the stub server. A hand-built JsonHttpOperation that GETs
 * /items/{id} shows how HTTP errors map to FatalOperationException or FailOperationException.
 * OperationService.getConfig calls show which listener callbacks arrive, and that a cancelled
 * operation receives none.
 */
package com.ixlalor.mobile.android.sharebox.operation;

import com.google.gson.reflect.TypeToken;
import com.ixlalor.mobile.android.sharebox.TestSupport;
import com.ixlalor.mobile.android.sharebox.model.bean.Config;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;
import com.ixlalor.mobile.android.sharebox.operation.core.Operation;
import com.ixlalor.mobile.android.sharebox.operation.core.exception.FailOperationException;
import com.ixlalor.mobile.android.sharebox.operation.core.exception.FatalOperationException;
import com.ixlalor.mobile.android.sharebox.operation.core.exception.OperationException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.ixlalor.mobile.android.sharebox.TestSupport.app;
import static com.ixlalor.mobile.android.sharebox.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class OperationServiceTest {

    @Rule
    public final TestSupport.Server server = new TestSupport.Server(true);

    /**
     * The operation asks Gson, through the TypeToken, for an Item; it gets the requester by hand
     * because it is built outside OperationService.
     */
    private JsonHttpOperation<Item> getItem(int id) {
        final JsonHttpOperation<Item> operation =
                new JsonHttpOperation<>("GET", "/items/" + id, app().getJsonTransformer(), new TypeToken<Item>() {
                });
        operation.setAdvHttpRequester(app().getAdvHttpRequester());
        return operation;
    }

    @Test
    public void notFoundIsFatalAndOtherErrorsFailWithTheirDetails() throws Exception {
        try {
            // start runs on the test thread and throws; an unknown id 999 is reported as fatal
            // NOT_FOUND.
            getItem(999).start();
            fail();
        } catch (FatalOperationException e) {
            assertEquals(FatalOperationException.FatalErrorType.NOT_FOUND, e.getType());
        }

        // Wrong credentials give a 401, reported with its code, the JSON error field as error code
        // and the raw body.
        app().getAdvHttpRequester().setAuthorization("bob", "wrong");
        try {
            getItem(server.getRootId()).start();
            fail();
        } catch (FailOperationException e) {
            assertEquals(401, e.getCode());
            assertEquals("BAD_CREDENTIALS", e.getErrorCode());
            assertEquals("{\"error\":\"BAD_CREDENTIALS\"}", e.getBody());
        }
    }

    @Test
    public void aCancelledOperationGetsNoCallback() {
        final List<String> calls = new ArrayList<>();
        final OperationService service = app().getOperationService();
        // Cancelling null must not throw.
        service.cancelOperation(null);
        final Operation cancelled = service.getConfig(new BaseOperationResultListener<Config>() {
            @Override
            public void operationTerminated(Operation operation) {
                calls.add("cancelled");
            }
        });
        // Cancelled right after being queued, this operation never calls its listener, so
        // "cancelled" never appears.
        service.cancelOperation(cancelled);
        service.getConfig(new BaseOperationResultListener<Config>() {
            @Override
            public void operationFinished(Operation operation, Config config) {
                calls.add("finished " + config.rootItemId);
            }

            @Override
            public void operationFailed(Operation operation, OperationException e) {
                calls.add("failed");
            }

            @Override
            public void operationTerminated(Operation operation) {
                calls.add("terminated");
            }
        });
        // Callbacks of the second operation arrive asynchronously; "terminated" comes last, so
        // waiting for it covers the rest.
        await(() -> calls.contains("terminated"));
        // Exactly finished then terminated, with the root id from the server's config and no
        // failure.
        assertEquals(List.of("finished " + server.getRootId(), "terminated"), calls);
        assertTrue(cancelled.isAborted());
    }
}
