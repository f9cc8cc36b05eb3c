/*
 * Offers choices for an image at a stored path and acts on the one tapped. setImagePath must be
 * called before a choice is made. Once storage write permission is confirmed, the image is loaded
 * into a file in the background. Choice 1 hands the file to the navigator to save; any other
 * choice turns it into a content URI and hands that to the navigator to open.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.fragments.options;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;

import br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.fragments.dialogs.base.BaseDialogFragment;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.AppHelper;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.DialogUtils;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.ImageLoadTask;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import java.io.File;

public class Message extends BaseDialogFragment implements DialogInterface.OnClickListener {
  private String imagePath;
  private Activity activity;

  /**
   * Permission results are not acted on; the load runs only from onClick, when the permission
   * check passes.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
  }

  public void setImagePath(String imagePath) {
    this.imagePath = imagePath;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstance) {
    // Kept so the callback can still build the URI after the load finishes.
    this.activity = getActivity();
    return DialogUtils.showConfirmDialog(getActivity(), R.array.options_save_image, R.string.app_name, R.string.dialog_message_cancel, null, this);
  }

  @Override
  public void onClick(DialogInterface dialog, final int which) {
    if (AppHelper.requestPermissions(this.activity,
      new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 30)) {
      new ImageLoadTask(this.getActivity(), new ImageLoadTask.ImageCallback() {
        @Override
        public void onImageLoaded(File bitmapFile) {
          // A null file means loading failed, and nothing happens.
          if (bitmapFile != null) {
            if (which == 1) {
              listener.saveImage(bitmapFile);
            } else {
              // The authority is the package name plus ".fileprovider", which must match a
              // provider the app declares.
              Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", bitmapFile);
              listener.openUri(uri);
            }
          }
        }
      }).execute(this.imagePath);
    }
  }
}
