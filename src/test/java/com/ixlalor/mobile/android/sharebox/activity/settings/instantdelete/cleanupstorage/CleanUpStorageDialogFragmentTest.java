/*
 * Tests for the dialog that frees space by deleting media files recorded as sent by instant
 * upload. The dialog is hosted in SettingsNewsActivity, which only serves here as an
 * AppCompatActivity with a support fragment manager. open() shows the dialog and returns its
 * positive button. The dialog measures the recorded files in the background, so each test awaits
 * either the enabled button or a message before checking anything.
 */
package com.ixlalor.mobile.android.sharebox.activity.settings.instantdelete.cleanupstorage;

import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.activity.settings.news.SettingsNewsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static com.ixlalor.mobile.android.sharebox.TestSupport.app;
import static com.ixlalor.mobile.android.sharebox.TestSupport.await;
import static com.ixlalor.mobile.android.sharebox.TestSupport.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class CleanUpStorageDialogFragmentTest {

    /**
     * JUnit makes a new test instance per test, so each test gets a fresh host activity.
     */
    private final AppCompatActivity activity = Robolectric.buildActivity(SettingsNewsActivity.class).setup().get();

    private Button open() {
        final CleanUpStorageDialogFragment dialog = new CleanUpStorageDialogFragment();
        dialog.show(activity.getSupportFragmentManager(), "cleanup");
        // Runs the show transaction now, so that getDialog below returns the created dialog
        // instead of null.
        activity.getSupportFragmentManager().executePendingTransactions();
        return ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void theDialogShowsTheSizeOfTheSentMediaAndDeletesThem() throws Exception {
        final File sent = Files.createTempFile("IMG", ".jpg").toFile();
        Files.write(sent.toPath(), new byte[]{1, 2, 3});
        // Records the temp file as sent, with a size of 3 that matches the three bytes written.
        app().getDatabaseService().addInstantUploadFile(sent.getPath(), 3);

        final Button button = open();
        // The button stays disabled until the size computation finishes.
        await(button::isEnabled);
        // The label embeds the total size formatted as "3 B" for the single 3-byte file.
        assertEquals(activity.getString(R.string.free_up_space_confirm_positive, "3 B"), button.getText().toString());

        button.performClick();
        await(() -> shows(activity.getWindow().getDecorView(), activity.getString(R.string.free_up_space_success)));
        // After confirmation the file itself is deleted from disk, not just its record.
        assertFalse(sent.exists());
    }

    @Test
    public void nothingSentShowsTheEmptyMessage() {
        open();
        // With no recorded file, the dialog shows the empty message instead of a size.
        await(() -> shows(activity.getWindow().getDecorView(), activity.getString(R.string.free_up_space_empty)));
    }
}
