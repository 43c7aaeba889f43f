/*
 * Handles sign-out from the Facebook and Google accounts through one shared instance that
 * getInstance creates on first use. revokeFacebookPermissions removes the app's Facebook grant and
 * then logs out locally. The Google sign-in client is built once with an email request and cached
 * in signInClient, so signOutGoogle and ensureSignInClient reuse the same client.
 */
package cz.welnorex.jizdnirady.common;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public class AccountSignOutHelper
{
	public CommonApplication app;

	/**
	 * Volatile so that a thread seeing a non-null value in the unlocked check of getInstance also
	 * sees a fully built helper.
	 */
	public static volatile AccountSignOutHelper instance = null;

	public AccountSignOutHelper()
	{
		app = CommonApplication.getInstance();
	}

	public static AccountSignOutHelper getInstance()
	{
		// Double-checked locking: the second test inside the lock stops two threads that both saw
		// null from each creating a helper.
		if (instance == null)
		{
			synchronized (AccountSignOutHelper.class)
			{
				if (instance == null)
				{
					instance = new AccountSignOutHelper();
				}
			}
		}

		return instance;
	}

	public GoogleSignInClient signInClient;

	public void revokeFacebookPermissions()
	{
		// Without a current token there is nothing to revoke, so no request is sent.
		if (AccessToken.getCurrentAccessToken() == null)
		{
			return;
		}

		// A DELETE on the user's permissions edge revokes every grant the app holds, not only the
		// current session.
		GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/permissions/",
		                                        null, HttpMethod.DELETE, new GraphRequest.Callback() {
			@Override
			public void onCompleted(GraphResponse response)
			{
				// Runs whatever the response holds, so the local login is cleared even when
				// revocation fails.
				LoginManager.getInstance().logOut();
			}
		});
		request.executeAsync();
	}

	public final GoogleSignInClient getGoogleSignInClient()
	{
		// Returns the cached client, so options built on the first call stay in force for the life
		// of the helper.
		if (signInClient != null)
		{
			return signInClient;
		}
		else
		{
			// Default sign-in plus the email address; changing these options affects only a client
			// built after the cache is empty.
			GoogleSignInOptions googleSignInOptions =
					new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
							.requestEmail()
							.build();
			signInClient = (GoogleSignIn.getClient(app.getAndroidContext(), googleSignInOptions));
			return signInClient;
		}
	}

	public void signOutGoogle()
	{
		GoogleSignInClient client = getGoogleSignInClient();
		client.signOut();
	}

	/**
	 * Forces the cached client to be built ahead of a later sign-out, discarding the result.
	 */
	public void ensureSignInClient()
	{
		getGoogleSignInClient();
	}
}
