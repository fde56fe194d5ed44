// Stand-in for CMB's (China Merchants Bank) secure-keyboard helper of its web payment (billing):
// there is no bank keyboard here, so it takes over no URL and the page goes on loading as usual;
// nothing gets paid through it.
package cmb.pb.util;

import android.app.Activity;
import android.webkit.WebView;

public class CMBKeyboardFunc {

	public CMBKeyboardFunc(Activity activity) {
	}

	public boolean HandleUrlCall(WebView view, String url) {
		return false;
	}
}
