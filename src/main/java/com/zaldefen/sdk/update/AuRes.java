/*
 * Declares a runtime-visible type annotation whose members supply the layout, view, drawable,
 * string and animation resource ids, plus the check URL, that the update service, the checker and
 * the result dialog read through ApkUpdater.getConfig(). A member left at 0 or an empty string has
 * not been supplied.
 */
package com.zaldefen.sdk.update;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface AuRes
{
   // common
   int layoutNotify() default android.R.layout.activity_list_item;
   int idNotifyIcon() default android.R.id.icon;
   int idNotifyTitle() default android.R.id.text1;
   /**
    * While this stays 0, UpdateService skips the progress bar, so the notification shows only the
    * percentage text.
    */
   int idNotifyProgress() default 0;
   int iconNotify()  default android.R.drawable.stat_notify_error;
   
   // check result
   int layoutVerChkResult() default android.R.layout.activity_list_item;

   // strings
   int txtLocalVersionName() default 0;
   int txtVersionName() default 0;
   int txtVersionCheck() default 0;
   int txtNewVersionDescription() default 0;
   int txtNewVersionFound() default 0;
   int txtDownloadConfirm() default 0;
   int txtNotifyTitle() default 0;
   int txtDownloadFailed() default 0;
   int txtDownloadFileInvalid() default 0;
   String strApkCacheDir() default "";
   /**
    * VersionChecker reads this only while its cached static URL is still empty.
    */
   String urlToCheckVer() default "";
   int txtNoValidVersion() default 0;
   
   int animActivityIn() default 0;
   int animActivityOut() default 0;
}
