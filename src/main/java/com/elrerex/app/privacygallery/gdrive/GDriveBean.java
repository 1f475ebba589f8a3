/*
 * Handles Google sign-in and Drive uploads and sharing for the root context, which has to
 * implement GDriveListener. signIn reuses a cached account that already has both Drive scopes, or
 * launches the sign-in activity with request code 10861. handleActivityResult then takes the
 * result to onSignInResult. Both paths end in initializeDriveClient, which builds driveHelper and
 * calls onDriveClientReady. After that, callers set files and folderName, then call backupFiles or
 * shareFiles.
 */
package com.elrerex.app.privacygallery.gdrive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elrerex.app.privacygallery.R;
import com.elrerex.app.privacygallery.util.MessageHelper;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import app.log.AppLog;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class GDriveBean {
	/**
	 * It is volatile so other threads can read it while backupFiles runs. It is true only between
	 * the start of backupFiles and its finally block.
	 */
	volatile boolean backingUp = false;

	@RootContext
	Context context;

	@Bean
	MessageHelper notifier;

	private DriveServiceHelper driveHelper;
	private String accountName;
	private String folderName;
	private ArrayList<File> files;

	/**
	 * Get the sign in options needed to access the specific data from the user's Google Drive
	 *
	 * @return the sign in options
	 */
	private GoogleSignInOptions buildSignInOptions() {
		// The options ask for the email plus the same two Drive scopes that getDriveScopes
		// returns, so an account granted through this flow passes the check in signIn.
		return new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
			.requestEmail()
			.requestScopes(new Scope(DriveScopes.DRIVE_FILE))
			.requestScopes(new Scope(DriveScopes.DRIVE_APPDATA)).build();
	}

	/**
	 * Get the scope needed to access the app and user files from the user's Google Drive
	 *
	 * @return the permission scope
	 */
	private Collection<Scope> getDriveScopes() {
		// signIn compares this set with the account's granted scopes.
		Set<Scope> scopes = new HashSet<>(2);
		scopes.add(new Scope(DriveScopes.DRIVE_FILE));
		scopes.add(new Scope(DriveScopes.DRIVE_APPDATA));

		return scopes;
	}

	/**
	 * Builds the Drive client from the account's OAuth2 credential, stores it in driveHelper and
	 * then notifies the listener. Until this has run, getDriveHelper returns null.
	 */
	private void initializeDriveClient(GoogleSignInAccount signInAccount) {
		AppLog.debug("GDriveBean", "initializeDriveClient: " + signInAccount.getEmail());

		GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
			context, Arrays.asList(DriveScopes.DRIVE_FILE, DriveScopes.DRIVE_APPDATA));
		credential.setSelectedAccount(signInAccount.getAccount());

		// It stores the display name, not the email that the log line above prints.
		accountName = signInAccount.getDisplayName();

		AppLog.debug("GDriveBean", "initializeDriveClient: using id: " + signInAccount.getAccount() + ", name:" + accountName);

		Drive googleDriveService =
			new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential)
				.setApplicationName("HD SMTH")
				.build();

		driveHelper = new DriveServiceHelper(googleDriveService);
		onDriveClientReady();
	}

	/**
	 * Unlike onDriveClientReady, which only logs, this throws IllegalArgumentException when a
	 * non-null context does not implement GDriveListener.
	 */
	private void onDriveClientError(int requestCode) {
		AppLog.debug("GDriveBean", "onDriveClientErrorInit: ");

		if (context != null) {
			if (context instanceof GDriveListener) {
				GDriveListener listener = (GDriveListener) this.context;
				listener.onDriveClientError(requestCode);
			} else {
				throw new IllegalArgumentException("Activity require to implement GDriveListener interface.");
			}
		}
	}

	private void onDriveClientReady() {
		AppLog.debug("GDriveBean", "onDriveClientReady: ");

		if (context != null) {
			if (context instanceof GDriveListener) {
				GDriveListener listener = (GDriveListener) this.context;
				listener.onDriveClientReady();
			} else {
				AppLog.debug("GDriveBean", "onDriveClientReady: " + "Activity require to implement GDriveListener interface.");
			}
		}
	}

	/**
	 * Runs on the caller's thread. Before calling it, set files and folderName and initialize the
	 * Drive client. Errors are logged and shown through notifier rather than rethrown.
	 */
	public void backupFiles() {
		AppLog.debug("GDriveBean", "backupFiles: ");

		try {
			backingUp = true;
			AppLog.debug("GDriveBean", "backup files:" + files.size() + ", folder:" + folderName);

			getDriveHelper().uploadFiles(folderName, files);

		} catch (Throwable t) {
			AppLog.error("GDriveBean", "doWork: get invisible files failed.", (t));
			notifier.showError(t.getMessage());
		} finally {
			// finishBackup is called on both success and failure, so the helper is closed out
			// either way.
			getDriveHelper().finishBackup();
			backingUp = false;
		}

	}

	/**
	 * Signing out first clears the cached account, so signIn cannot take the cached path and
	 * launches the sign-in activity, provided the context is an Activity.
	 */
	public void forceSignIn() {
		AppLog.debug("GDriveBean", "forceSignIn: ");

		GoogleSignInClient signInClient = GoogleSignIn.getClient(context, buildSignInOptions());
		signInClient.signOut().continueWithTask(task -> {
			signIn();
			return null;
		});
	}

	public DriveServiceHelper getDriveHelper() {
		return driveHelper;
	}

	public String getAccountName() {
		return accountName;
	}

	public ArrayList<File> getFiles() {
		return files;
	}

	public String getFolderName() {
		return folderName;
	}

	/**
	 * Returns true only for request code 10861, which is the one signIn starts. Any other code is
	 * left for the caller to handle.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		boolean result = false;

		switch (requestCode) {
			// sign-in request started by signIn()
			case 10861:
				AppLog.debug("GDriveBean", "handleActivityResult: REQUEST_CODE_SIGN_IN");
				result = true;
				onSignInResult(resultCode, data);
				break;
		}

		return result;
	}

	public void onSignInResult(int resultCode, Intent data) {
		AppLog.debug("GDriveBean", "onResult_SignIn: " + resultCode);

		// A cancelled or failed sign-in reports its resultCode, not a request code, to
		// onDriveClientError.
		if (resultCode != Activity.RESULT_OK) {
			AppLog.warn("GDriveBean", "Sign-in failed. resultCode: " + resultCode);
			onDriveClientError(resultCode);
			return;
		}

		// The task is read at once with isSuccessful, without waiting for it to complete.
		Task<GoogleSignInAccount> getAccountTask = GoogleSignIn.getSignedInAccountFromIntent(data);
		if (getAccountTask.isSuccessful()) {
			initializeDriveClient(getAccountTask.getResult());
		} else {
			AppLog.warn("GDriveBean", "Sign-in failed.");
			onDriveClientError(resultCode);
		}
	}


	public void setFiles(ArrayList<File> files) {
		this.files = files;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	/**
	 * The annotation runs this on a background thread. It shares the folder named by folderName,
	 * so setFolderName must have been called first.
	 */
	@Background
	public void shareFiles(String shareOptions, boolean sendToAnyone) {
		try {
			AppLog.debug("GDriveBean", "shareOptions:" + shareOptions + ", anyone:" + sendToAnyone);

			getDriveHelper().shareFolder(folderName, shareOptions, sendToAnyone);

			notifier.showInfo(context.getString(R.string.share_complete_message));
		} catch (Throwable t) {
			AppLog.error("GDriveBean", "doWork: get invisible files failed.", (t));
			notifier.showError(t.getMessage());
		}
	}

	/**
	 * Start sign in activity.
	 */
	public boolean signIn() {
		AppLog.debug("GDriveBean", "signIn: ");

		GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(context);
		if (signInAccount != null && signInAccount.getGrantedScopes().containsAll(getDriveScopes())) {
			initializeDriveClient(signInAccount);
			return true;
		} else if (context instanceof Activity) {
			AppLog.debug("GDriveBean", "signIn: start Google SignIn Client");
			GoogleSignInOptions signInOptions = buildSignInOptions();
			GoogleSignInClient client = GoogleSignIn.getClient(context, signInOptions);
			((Activity) context).startActivityForResult(
				client.getSignInIntent().addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION),
				10861);

			return false;
		} else {
			AppLog.debug("GDriveBean", "signIn: user was not signed in and not run on an Activity. Quit.");
			return false;
		}
	}

	/**
	 * A simple holder of four public values set only through the constructor.
	 */
	public static class BackupParams {
		public int fileCount = 0;
		public int batchIndex = 0;
		public String label = null;
		public long timestampMs = 0;

		public BackupParams(int fCount, int bIndex, String label, long timestampMs) {
			this.fileCount = fCount;
			this.batchIndex = bIndex;
			this.label = label;
			this.timestampMs = timestampMs;
		}
	}

	public class GDriveException extends Exception {
	}

	/**
	 * The root context implements this to learn whether the Drive client is ready or sign-in
	 * failed.
	 */
	public interface GDriveListener {

		public void onDriveClientReady();

		public void onDriveClientError(int requestCode);
	}

}
