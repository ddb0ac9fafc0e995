/*
 * Checks a login and password by using them for the server's config call, then fetches the root
 * folder that the config names. Only when both calls succeed are the credentials, the Config and
 * the root item stored and the main screen started. Either failure clears the requester's
 * credentials and shows a message. The button stays disabled from sending until a failure, so only
 * one attempt runs at a time.
 */
package com.ixlalor.mobile.android.sharebox.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.ShareBoxApplication;
import com.ixlalor.mobile.android.sharebox.activity.ext.BaseShareboxActivity;
import com.ixlalor.mobile.android.sharebox.activity.main.MainActivity;
import com.ixlalor.mobile.android.sharebox.auth.ShareBoxAccountUtils;
import com.ixlalor.mobile.android.sharebox.gallerysync.GallerySyncUtils;
import com.ixlalor.mobile.android.sharebox.http.AdvHttpRequester;
import com.ixlalor.mobile.android.sharebox.model.bean.Config;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;
import com.ixlalor.mobile.android.sharebox.note.sync.NotesSyncUtils;
import com.ixlalor.mobile.android.sharebox.operation.BaseOperationResultListener;
import com.ixlalor.mobile.android.sharebox.operation.core.Operation;
import com.ixlalor.mobile.android.sharebox.operation.core.exception.FailOperationException;
import com.ixlalor.mobile.android.sharebox.operation.core.exception.OperationException;
import com.ixlalor.mobile.android.sharebox.service.PreferencesService;
import com.ixlalor.mobile.android.sharebox.utils.UIUtils;

/**
 * The login screen: the server's config call checks the login and password; on success they are
 * stored with the user's Config and root folder, and the main screen opens.
 */
public class LoginActivity extends BaseShareboxActivity {

    private EditText editTextLogin;
    private EditText editTextPassword;
    private Button buttonLogin;
    private TextView textViewMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        editTextLogin = (EditText) findViewById(R.id.editTextLogin);
        editTextPassword = (EditText) findViewById(R.id.editTextPassword);
        textViewMessage = (TextView) findViewById(R.id.textViewMessage);
        buttonLogin = (Button) findViewById(R.id.buttonLogin);
        buttonLogin.setOnClickListener(v -> login());
    }

    private void login() {
        // Empty fields stop here, before anything touches the network.
        if (UIUtils.isEmpty(editTextLogin) || UIUtils.isEmpty(editTextPassword)) {
            textViewMessage.setText(R.string.EMPTY_FIELDS);
            return;
        }
        // Only the login is trimmed of surrounding spaces; the password is sent exactly as typed.
        final String login = UIUtils.getText(editTextLogin).trim();
        final String password = UIUtils.getText(editTextPassword);
        final ShareBoxApplication application = getShareBoxApplication();
        final AdvHttpRequester requester = application.getAdvHttpRequester();
        buttonLogin.setEnabled(false);
        textViewMessage.setText(R.string.LOADING);
        // Set before the config call so that call carries these credentials. Nothing is saved to
        // preferences until both calls succeed.
        requester.setAuthorization(login, password);
        application.getOperationService().getConfig(new BaseOperationResultListener<Config>() {
            @Override
            public void operationFinished(Operation operation, final Config config) {
                // This call can start only after the config arrives, because the root id comes
                // from it. A failure here also counts as a failed login.
                application.getOperationService().getItem(config.rootItemId, new BaseOperationResultListener<Item>() {
                    @Override
                    public void operationFinished(Operation operation, Item root) {
                        onLoggedIn(login, password, config, root);
                    }

                    @Override
                    public void operationFailed(Operation operation, OperationException e) {
                        onLoginFailed(e);
                    }
                });
            }

            @Override
            public void operationFailed(Operation operation, OperationException e) {
                onLoginFailed(e);
            }
        });
    }

    /**
     * Stores the checked credentials and the root item, which the main screen reads when started
     * without EXTRA_PARENT_ID. It then finishes, so back from the main screen doesn't return here.
     */
    private void onLoggedIn(String login, String password, Config config, Item root) {
        final ShareBoxApplication application = getShareBoxApplication();
        final PreferencesService preferences = application.getPreferencesService();
        preferences.setLogin(login);
        preferences.setPassword(password);
        preferences.setConfig(config);
        application.getDatabaseService().saveRootItem(root);
        NotesSyncUtils.configureNotesSync(ShareBoxAccountUtils.getAccount(this), false);
        GallerySyncUtils.configureGallerySync(ShareBoxAccountUtils.getAccount(this), false);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void onLoginFailed(OperationException e) {
        // Clears the credentials set before the calls, so later requests don't go out with
        // rejected ones.
        getShareBoxApplication().getAdvHttpRequester().setAuthorization(null, null);
        buttonLogin.setEnabled(true);
        // Only a FailOperationException with code 401 means wrong credentials. Any other code,
        // such as 500, or any other exception shows NO_CONNECTION.
        final boolean refused = e instanceof FailOperationException && ((FailOperationException) e).getCode() == 401;
        textViewMessage.setText(refused ? R.string.BAD_CREDENTIALS : R.string.NO_CONNECTION);
    }
}
