/*
 * Static helpers that the app's screens call directly. They convert sizes, tint drawables, copy
 * and download files, map error codes to string resources, and check which intents, permissions,
 * network and signing certificate are available. No method keeps state between calls. The only
 * shared data is the color palette, which colorForText indexes with stringHash so that the same
 * text always gets the same color. Methods taking an Activity or Context need a live one, because
 * they query its package manager or system services.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import br.com.zalbenia.escolaemmovimento.nomeescola.exception.CodedException;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.AttachmentItem;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.security.auth.x500.X500Principal;

@SuppressWarnings({"deprecation", "unused"})
public class AppHelper {
    // Sixteen hex color strings picked by colorForText. Entries must stay parseable by
    // Color.parseColor, because the avatar loader passes the chosen entry straight to it.
    private static String[] colorPalette = {
            "#001f3f", "#7FDBFF", "#0074D9", "#39CCCC", "#3D9970",
            "#2ECC40", "#01FF70", "#FFDC00", "#FF851B", "#FF4136",
            "#85144b", "#F012BE", "#B10DC9", "#111111", "#AAAAAA", "#DDDDDD"
    };
    // Adding 0.5 before the int cast rounds positive results to the nearest pixel instead of
    // truncating. For example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
    public static int dpToPx(Resources resources, int dp) {
        float scale = resources.getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    // Builds a 4x5 color matrix whose RGB coefficients are all zero, so each output channel is
    // only its constant offset taken from the given color, while alpha passes through unchanged.
    public static Drawable tintDrawable(Drawable drawable, int color) {
        float red = 0xFF & color;
        float green = (0xFF00 & color);
        float blue = (0xFF0000 & color);

        float lumR = 0F;
        float lumG = 0F;
        float lumB = 0F;

        float[] matrix = new float[]{
                lumR, lumR, lumR, 0F, (int)(blue / 0xFFFF),
                lumG, lumG, lumG, 0F, (int)(green / 0xFF),
                lumB, lumB, lumB, 0.0f, (int)(red),
                0.0F, 0.0F, 0.0F, 1.0F, 0.0F
        };

        ColorFilter colorFilter = new ColorMatrixColorFilter(matrix);

        // mutate() gives this drawable its own state, so the filter does not spread to other
        // drawables loaded from the same resource.
        Drawable tintedDrawable = drawable.mutate();

        tintedDrawable.setColorFilter(colorFilter);

        return tintedDrawable;
    }

    // Copies the file byte for byte into the public Pictures folder and returns the new file.
    // createTempFile appends a unique part after the timestamp prefix, so two copies made in the
    // same second do not overwrite each other.
    public static File copyToPictures(File file)  throws IOException {

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File picturesPublicFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File copy = File.createTempFile(imageFileName, ".jpg", picturesPublicFolder);

        FileInputStream inputStream = new FileInputStream(file);
        FileOutputStream outputStream = new FileOutputStream(copy);

        FileChannel inChannel = inputStream.getChannel();
        FileChannel outChannel = outputStream.getChannel();
        // Transfers the whole source, from offset 0 to its current size, through the file channels
        // in one call.
        inChannel.transferTo(0, inChannel.size(), outChannel);

        inputStream.close();
        outputStream.close();

        return copy;
    }

    public static Boolean isHoneycombOrLater(Activity activity) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    // True when at least one installed activity can handle the intent. Callers use this before
    // startActivity so that no ActivityNotFoundException is thrown.
    public static Boolean isIntentAvailable(Intent intent, Activity activity) {
        PackageManager packageManager = activity.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
        return list.size() > 0;
    }

    public static Boolean isViewVisible(View view) {
        int visibility = view.getVisibility();
        return (visibility != View.GONE && visibility != View.INVISIBLE);
    }

    // Queues the attachment with the system DownloadManager and returns true once it is enqueued;
    // it does not wait for the download to finish. It returns false when the URI is null or the
    // download provider package is disabled in any of the three disabled states.
    public static Boolean enqueueDownload(AttachmentItem attachment, DownloadManager downloadManager, PackageManager packageManager) {
        Uri uri = Uri.parse(attachment.getPath());
        Boolean ret;

        if (uri == null) {
            ret = false; /* Invalid URI */
        } else {

            int dmState = packageManager.getApplicationEnabledSetting("com.android.providers.downloads");
            boolean isDownloadManagerEnabled = dmState != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    && dmState != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED
                    && dmState != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER;

            if (isDownloadManagerEnabled == false) {
                ret = false;
            } else {

                Calendar.getInstance().getTime();

                // "unnamed" survives only if reading the attachment's name throws. An empty file
                // name falls back to the URL's last path segment; otherwise the name is built as
                // name.extension.
                String fileName = "unnamed";
                try {
                    if (TextUtils.isEmpty(attachment.getFileName())) {
                        fileName = uri.getLastPathSegment();
                    } else {
                        fileName = String.format("%s.%s", attachment.getFileName(), attachment.getExtension());
                    }
                } catch (Exception e) {
                }

                DownloadManager.Request dmRequest = new DownloadManager.Request(uri);

                dmRequest.setDescription(attachment.getDisplayName());
                // An empty directory type places the file at the top level of the public external
                // storage directory.
                dmRequest.setDestinationInExternalPublicDir("", fileName);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    dmRequest.allowScanningByMediaScanner();
                    dmRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                }

                downloadManager.enqueue(dmRequest);

                ret = true /* Download iniciado */;
            }
        }

        return ret;
    }

    // Returns null when the exception carries no code, including any exception that is not a
    // CodedException. Known codes map to fixed string resources. Codes 1 and 5 share the
    // no-permission text. An unknown code keeps the exception's own message, and an empty message
    // becomes null. Any failure while mapping also yields null.
    public static String getErrorMessage(Exception exception, Resources resources) {
        String errorMessage = null;

        try {
            String errorCode = null;
            if (exception instanceof CodedException) {
                errorCode = ((CodedException) exception).getCode();
            }

            errorMessage = exception.getMessage();
            if (TextUtils.isEmpty(errorCode)) {
                return null;
            }

            // String.matches tests the whole string as a regex, so "1" matches only the exact code
            // "1" and not "15" or "555".
            if (errorCode.matches("Erro")) {
                errorMessage = resources.getString(R.string.error);
            } else if (errorCode.matches("-1")) {
                errorMessage = resources.getString(R.string.commom_error);
            } else if (errorCode.matches("1")) {
                errorMessage = resources.getString(R.string.no_permission_error);
            } else if (errorCode.matches("2")) {
                errorMessage = resources.getString(R.string.validation_error);
            } else if (errorCode.matches("5")) {
                errorMessage = resources.getString(R.string.no_permission_error);
            } else if (errorCode.matches("555")) {
                errorMessage = resources.getString(R.string.error_message_empty_token);
            } else if (errorCode.matches("6")) {
                errorMessage = resources.getString(R.string.add_user_error_message);
            } else if(TextUtils.isEmpty(errorMessage)) {
                errorMessage = null;
            }
        } catch (Exception ignored) {
            errorMessage = null;
        }
        return errorMessage;
    }

    // Returns null for null or empty input. Otherwise only the first character is upper-cased,
    // using the default locale, and the rest is kept, so "aBC" becomes "ABC" and "a" becomes "A".
    public static String capitalize(String value) {
        String capitalizedValue = null;

        if (TextUtils.isEmpty(value)) {
            capitalizedValue = null;
        } else if (value.length() > 1) {
            capitalizedValue = value.substring(0, 1).toUpperCase()
                    + value.substring(1);
        } else {
            capitalizedValue = value.substring(0, 1).toUpperCase();
        }
        return capitalizedValue;
    }

    public static void openImage(Activity activity, Uri uri) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "image/*");
        // Grants the receiving viewer read access to the URI. Nothing happens when no installed
        // app can view images.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if (AppHelper.isIntentAvailable(intent, activity)) {
            activity.startActivity(intent);
        }
    }

    public static void scanFile(File imageFile, Activity activity) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(imageFile);
        mediaScanIntent.setData(contentUri);
        activity.sendBroadcast(mediaScanIntent);
    }

    public static boolean hasPermission(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    // Returns true when running below Android M or when every permission is already granted.
    // Otherwise it asks only for the missing ones and returns false; the user's answer arrives
    // later in the activity's permission result callback with the same requestCode.
    public static boolean requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean permissionsAlreadyGranted = true;

            List<String> permissionsThatWeDontHaveCharlie = new ArrayList<>();
            for (String permission : permissions) {
                if (!AppHelper.hasPermission(activity, permission)) {
                    permissionsThatWeDontHaveCharlie.add(permission);
                    permissionsAlreadyGranted = false;
                }
            }

            if (!permissionsAlreadyGranted) {
                if (permissionsThatWeDontHaveCharlie.size() > 0) {

                    String[] permissionsThatWeDontHave = new String[permissionsThatWeDontHaveCharlie.size()];
                    for (int i = 0; i < permissionsThatWeDontHaveCharlie.size(); i += 1)
                        permissionsThatWeDontHave[i] = permissionsThatWeDontHaveCharlie.get(i);

                    ActivityCompat.requestPermissions(activity, permissionsThatWeDontHave, requestCode);
                }
            } else {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    // A null context, a missing ConnectivityManager or no active network all give false. Otherwise
    // the active network must be both available and connected.
    public static boolean isNetworkAvailable(Context context) {
        boolean networkAvailable = false;

        if (context == null) {
            return networkAvailable;
        }

        final ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connMgr != null) {
            networkAvailable = connMgr.getActiveNetworkInfo() != null
                    && connMgr.getActiveNetworkInfo().isAvailable()
                    && connMgr.getActiveNetworkInfo().isConnected();
        }

        return networkAvailable;
    }

    // Combines the three capability checks into bit flags. For example, a device with a browser
    // and a dialer but no mail app gives 1 | 4 = 5.
    public static int getAvailableActionsMask(Activity activity) {
        int mask = 0;

        // Bits: 1 = website, 2 = e-mail, 4 = dial
        if (AppHelper.canOpenWebsite(activity)) {
            mask |= 1;
        }

        if (AppHelper.canSendEmail(activity)) {
            mask |= 2;
        }

        if (AppHelper.canDial(activity)) {
            mask |= 4;
        }

        return mask;
    }

    // SRC_IN keeps the drawable's alpha shape and paints every visible pixel in the given color.
    public static Drawable tintDrawableSrcIn(Drawable drawable, int color) {
        Drawable tintedDrawable = drawable.mutate();
        tintedDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return tintedDrawable;
    }

    public static Boolean openUrl(Activity activity, String url) {
        Boolean openedUrl;

        if (!url.startsWith("http://") && !url.startsWith("https://"))
            url = "http://" + url;

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));

        if (AppHelper.isIntentAvailable(intent, activity)) {
            activity.startActivity(intent);
            openedUrl = true;
        } else {
            openedUrl= false;
        }

        return openedUrl;
    }

    // Reads only the most recent task. An empty task list is treated as the app being on top.
    public static Boolean isAppOnTop(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
        return tasks.isEmpty() ||
                tasks.get(0).topActivity.getPackageName().equals(context.getPackageName());
    }

    // Returns only the capitalized first space-separated word and drops the rest, so "hello world"
    // becomes "Hello". Null or empty text is returned unchanged.
    public static String capitalizeFirstWord(String text) {
        if (!TextUtils.isEmpty(text)) {
            String[] words = text.split(" ");
            if (words != null && words.length > 0) {
                text = capitalize(words[0]);
            }
        }

        return text;
    }

    // Computes hash * 31 + char for each character, because (hash << 5) - hash equals hash * 31,
    // and int overflow wraps silently. For example, "ab" gives 97, then 97 * 31 + 98 = 3105. Null
    // or empty input gives 0.
    public static int stringHash(String string) {
        int hash = 0;

        if (!TextUtils.isEmpty(string)) {
            int i, chr, len;

            for (i = 0, len = string.length(); i < len; i += 1) {
                chr = string.charAt(i);
                hash = ((hash << 5) - hash) + chr;
                hash |= 0;
            }
        }

        return hash;
    }

    public static boolean canOpenWebsite(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://app.example"));

        List<ResolveInfo> resolveInfoList = activity.getPackageManager().queryIntentActivities(intent, 0);

        return resolveInfoList.size() > 0;
    }

    private static final X500Principal debugCertificatePrincipal = new X500Principal("CN=Android Debug,O=Android,C=US");

    // Parses each signing certificate as X.509 and returns true at the first one whose subject
    // equals the Android debug principal. A missing package or an unparseable certificate leaves
    // the result false.
    public static boolean isSignedWithDebugCert(Context context) {
        boolean isDebugCert = false;

        try {
            Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;

            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            for (int i = 0; i < signatures.length; i += 1) {
                ByteArrayInputStream stream = new ByteArrayInputStream(signatures[i].toByteArray());
                X509Certificate cert = (X509Certificate) cf.generateCertificate(stream);
                isDebugCert = cert.getSubjectX500Principal().equals(debugCertificatePrincipal);
                if (isDebugCert)
                    return true;
            }
        } catch (PackageManager.NameNotFoundException | CertificateException e) {

        }

        return isDebugCert;
    }

    // Falls back to "1.0" only when the app's own package cannot be found.
    public static String getAppVersionName(Context context) {
        String appVersionName = "1.0";

        try {
            appVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return appVersionName;
    }

    // The modulo is taken before Math.abs, so the index always lies in 0..15, even for negative
    // hashes. For example, "ab" hashes to 3105, and 3105 % 16 = 1 picks the second entry. Null
    // text hashes to 0 and picks the first entry.
    public static String colorForText(String text) {
        return colorPalette[Math.abs(AppHelper.stringHash(text) % colorPalette.length)];
    }

    public static boolean canSendEmail(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("mailto:user@mail.example"));

        List<ResolveInfo> resolveInfoList = activity.getPackageManager()
                .queryIntentActivities(intent, 0);

        return resolveInfoList.size() > 0;
    }

    // Uses Display.getSize where available and the older getWidth below it, then rounds 75 % of
    // the width; 1080 px gives 810.
    public static int getScreenWidthThreeQuarters(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        int width;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        } else {
            width = display.getWidth();  // deprecated
        }

        return Math.round(width * 0.75f);
    }

    public static boolean canDial(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:5550100"));

        List<ResolveInfo> resolveInfoList = activity.getPackageManager().queryIntentActivities(intent, 0);

        return resolveInfoList.size() > 0;
    }
}
