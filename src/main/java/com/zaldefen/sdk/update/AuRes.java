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
   int layoutNotify() default 17367040;
   int idNotifyIcon() default android.R.id.icon;
   int idNotifyTitle() default 16908308;
   int idNotifyProgress() default 0;
   int iconNotify()  default 17301624;
   
   // check result
   int layoutVerChkResult() default 17367040;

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
   String urlToCheckVer() default "";
   int txtNoValidVersion() default 0;
   
   int animActivityIn() default 0;
   int animActivityOut() default 0;
}
