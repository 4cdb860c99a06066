/*
 * Click handler for the download dialog. It turns the chosen item into an internal URL and passes
 * it to one of the controller's handlers, using the values saved in the owning
 * DownloadDialogHandler.
 */
package com.qq.e.ads;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;

import com.qq.e.comm.UrlHandler;
import com.qq.e.sysinfo.SystemInfo;

final class DownloadDialogListener implements DialogInterface.OnClickListener {

	final DownloadDialogHandler owner;

	DownloadDialogListener(DownloadDialogHandler handler) {
		owner = handler;
	}

	public final void onClick(DialogInterface dialoginterface, int selected) {
		// Item 0 is details on devices below Froyo and download on newer ones, matching the lists
		// built by the handler.
		if (selected == 0) {
			Uri message = null;
			if (SystemInfo.SDK_VERSION < Build.VERSION_CODES.FROYO) {
				// Details go to the handler stored under "/choosebroswer", with the detail URL
				// encoded as its url parameter.
				message = Uri.parse((new StringBuilder()).append(
						"gdtmsg://e.qq.com/a?url=").append(Uri.encode(owner.detailUrl))
						.toString());
				UrlHandler chooseBrowserHandler = (UrlHandler) owner.presenter
						.getHandlers().get("/choosebroswer");
				chooseBrowserHandler.handleUrl(message, owner.presenter, null);
			} else {
				try {
					// Download goes to the handler stored under "/download", with the encoded
					// download URL and title; any exception is ignored.
					message = Uri
							.parse((new StringBuilder())
									.append("gdtmsg://e.qq.com/download?url=")
									.append(Uri.encode(owner.downloadUrl))
									.append("&title=").append(Uri.encode(owner.title))
									.toString());
					UrlHandler downloadHandler = (UrlHandler) owner.presenter
							.getHandlers().get("/download");
					downloadHandler.handleUrl(message, owner.presenter, null);
				} catch (Exception e) {
				}
			}
		} else if (selected == 1 && SystemInfo.SDK_VERSION >= Build.VERSION_CODES.FROYO) {
			// Item 1 means details only on Froyo and later; cancel, the last item, matches no
			// branch and does nothing.
			Uri message = Uri.parse((new StringBuilder())
					.append("gdtmsg://e.qq.com/a?url=").append(Uri.encode(owner.detailUrl))
					.toString());
			UrlHandler chooseBrowserHandler = (UrlHandler) owner.presenter
					.getHandlers().get("/choosebroswer");
			chooseBrowserHandler.handleUrl(message, owner.presenter, null);
		}
	}
}
