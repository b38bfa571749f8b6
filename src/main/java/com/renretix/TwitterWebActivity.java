package com.renretix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renretix.utils.TwitterConfig;

//Actividad de twitter

public class TwitterWebActivity extends ActionBarActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_twitter_web);

		// Recibe como parametro la url donde estaria la autorizacion.
		String url = (String) getIntent().getSerializableExtra("AUTH_URL");

		// Link web
		WebView webView = (WebView) findViewById(R.id.twitterView);

		WebSettings webSettings = webView.getSettings();
		webSettings.setBuiltInZoomControls(true);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Los parametros de la url pueden traer tokens de oauth.
				int queryStart = url.indexOf('?');
				System.out.println(queryStart >= 0 ? url.substring(0, queryStart) : url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				System.out.println("override");

				// Si la url viene con oauth_token, entonces
				if (url.startsWith("http://api.twitter.com/oauth/authorize?oauth_token=")) {
					// cargo esta url multi-uso por https
					view.loadUrl("https://" + url.substring("http://".length()));
					return true;
				}

				// Y si la url de autorizado viene con el oauth_verifier que me
				// guarde el string de este oauth y cierre la actividad
				if (url.startsWith(TwitterConfig.CALLBACK_URL)) {
					// Extrae el oauth_verifier y lo devuelve.
					int verifierStart = url.indexOf("oauth_verifier=");
					if (verifierStart < 0) {
						// mensaje de devolucion cancelado.
						setResult(RESULT_CANCELED, new Intent());
						finish();
						return false;
					}
					String oauth_verifier = url.substring(verifierStart + 15);

					returnOauthVerifier(oauth_verifier);
				}
				// Returning false lets the WebView load the URL, including the callback, even
				// while the activity is finishing.
				return false;
			}
		});
		webView.loadUrl(url);
	}

	public void returnOauthVerifier(String oauth_verifier) {
		Intent returnIntent = new Intent();
		// guardo en la variable
		returnIntent.putExtra("OAUTH", oauth_verifier);
		// mensaje de devolucion ok
		setResult(RESULT_OK, returnIntent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// mensaje de devolucion cancelado.
		setResult(RESULT_CANCELED, new Intent());
		finish();
	}
}
