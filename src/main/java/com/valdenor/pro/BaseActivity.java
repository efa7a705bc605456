package com.valdenor.pro;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the app's screens. Each screen registers itself with SharedUtil while it lives, so
 * SharedUtil.clearAllActivity() can close them all through clear().
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedUtil.doForCreate(this);
	}

	@Override
	protected void onDestroy() {
		SharedUtil.doForFinish(this);
		super.onDestroy();
	}

	/**
	 * Called while SharedUtil iterates its list. finish() only schedules the destroy, so the
	 * removal in onDestroy happens after that loop is done.
	 */
	public void clear() {
		finish();
	}
}
