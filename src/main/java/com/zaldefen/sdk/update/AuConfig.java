/*
 * Answers each AuRes value by a three-step lookup. A value set through the matching setter wins;
 * otherwise the value comes from the annotation given to the constructor; otherwise it is a fixed
 * default from AuConstants or 0. Implementing the annotation interface lets code read a config and
 * a raw AuRes the same way. ApkUpdater keeps one shared instance that can change at runtime, so
 * repeated reads may differ. Setters cannot reset an override back to the annotation value, except
 * the check address, where an empty string falls through.
 */
package com.zaldefen.sdk.update;

import android.text.TextUtils;

/**
 * Specialised class to handle values retrieved from the {@link AuRes}
 * annotation more easily.
 * <p>
 * 该类的作用在于从 {@link AuRes} 注解中方便的获取配置参数 
 * 
 */
public class AuConfig implements AuRes {

	/**
	 * Null when the Application had no annotation or no Application was available. Every getter
	 * except annotationType checks for this.
	 */
	private AuRes res = null;

	public AuConfig(AuRes res) {
		this.res = res;
	}

	/**
	 * Overrides are boxed so that null means not set. This lets an override of 0 still win over
	 * the annotation.
	 */
	private Integer animActivityIn = null;

	@Override
	public int animActivityIn() {
		// With no override and no annotation, the animation values fall back to 0 rather than to
		// an AuConstants default.
		return animActivityIn != null ? animActivityIn.intValue()
				: (res != null ? res.animActivityIn() : 0);
	}

	public void setAnimActivityIn(int animActivityIn) {
		this.animActivityIn = animActivityIn;
	}

	private Integer animActivityOut = null;

	@Override
	public int animActivityOut() {
		return animActivityOut != null ? animActivityOut.intValue()
				: (res != null ? res.animActivityOut() : 0);
	}

	public void setAnimActivityOut(int animActivityOut) {
		this.animActivityOut = animActivityOut;
	}

	@Override
	public Class annotationType() {
		return res.annotationType();
	}

	private Integer iconNotify = null;

	@Override
	public int iconNotify() {
		// The notification icon and the view ids fall back to built-in platform resources from
		// AuConstants rather than 0.
		return iconNotify != null ? iconNotify.intValue() : (res != null ? res
				.iconNotify() : AuConstants.DEFAULT_NOTIFICATION_ICON);
	}

	public void setIconNotify(int iconNotify) {
		this.iconNotify = iconNotify;
	}

	private Integer idNotifyIcon = null;

	@Override
	public int idNotifyIcon() {
		return idNotifyIcon != null ? idNotifyIcon.intValue()
				: (res != null ? res.idNotifyIcon()
						: AuConstants.DEFAULT_NOTIFICATION_ICON_ID);
	}

	public void setIdNotifyIcon(int idNotifyIcon) {
		this.idNotifyIcon = idNotifyIcon;
	}

	private Integer idNotifyProgress = null;

	@Override
	public int idNotifyProgress() {
		// Falls back to 0 like the animation values, since AuConstants has no default for it.
		return idNotifyProgress != null ? idNotifyProgress.intValue()
				: (res != null ? res.idNotifyProgress() : 0);
	}

	public void setIdNotifyProgress(int idNotifyProgress) {
		this.idNotifyProgress = idNotifyProgress;
	}

	private Integer idNotifyTitle = null;

	@Override
	public int idNotifyTitle() {
		return idNotifyTitle != null ? idNotifyTitle.intValue()
				: (res != null ? res.idNotifyTitle()
						: AuConstants.DEFAULT_NOTIFICATION_TITLE_ID);
	}

	public void setIdNotifyTitle(int idNotifyTitle) {
		this.idNotifyTitle = idNotifyTitle;
	}

	private Integer layoutNotify = null;

	@Override
	public int layoutNotify() {
		// The notification layout and the check-result layout share the same platform list-item
		// layout as their default.
		return layoutNotify != null ? layoutNotify.intValue()
				: (res != null ? res.layoutNotify()
						: AuConstants.DEFAULT_NOTIFICATION_LAYOUT);
	}

	public void setLayoutNotify(int layoutNotify) {
		this.layoutNotify = layoutNotify;
	}

	private Integer layoutVerChkResult = null;

	@Override
	public int layoutVerChkResult() {
		return layoutVerChkResult != null ? layoutVerChkResult.intValue()
				: (res != null ? res.layoutVerChkResult()
						: AuConstants.DEFAULT_VER_CHK_RESULT_LAYOUT);
	}

	public void setLayoutVerChkResult(int layoutVerChkResult) {
		this.layoutVerChkResult = layoutVerChkResult;
	}

	private String strApkCacheDir = null;

	@Override
	public String strApkCacheDir() {
		// String values fall back to the empty string. Here only null counts as unset, so an
		// override of an empty string still wins over the annotation.
		return strApkCacheDir != null ? strApkCacheDir
				: (res != null ? res.strApkCacheDir() : AuConstants.DEFAULT_STRING_VALUE);
	}

	public void setStrApkCacheDir(String strApkCacheDir) {
		this.strApkCacheDir = strApkCacheDir;
	}

	private Integer txtDownloadConfirm = null;

	@Override
	public int txtDownloadConfirm() {
		// Every text resource defaults to DEFAULT_RES_VALUE, 0. A config with neither an override
		// nor an annotation therefore returns 0 for all of them.
		return txtDownloadConfirm != null ? txtDownloadConfirm.intValue()
				: (res != null ? res.txtDownloadConfirm()
						: AuConstants.DEFAULT_RES_VALUE);
	}

	public void setTxtDownloadConfirm(int txtDownloadConfirm) {
		this.txtDownloadConfirm = txtDownloadConfirm;
	}

	private Integer txtDownloadFailed = null;

	@Override
	public int txtDownloadFailed() {
		return txtDownloadFailed != null ? txtDownloadFailed.intValue()
				: (res != null ? res.txtDownloadFailed()
						: AuConstants.DEFAULT_RES_VALUE);
	}

	public void setTxtDownloadFailed(int txtDownloadFailed) {
		this.txtDownloadFailed = txtDownloadFailed;
	}

	private Integer txtDownloadFileInvalid = null;

	@Override
	public int txtDownloadFileInvalid() {
		return txtDownloadFileInvalid != null ? txtDownloadFileInvalid
				.intValue() : (res != null ? res.txtDownloadFileInvalid()
				: AuConstants.DEFAULT_RES_VALUE);
	}

	public void setTxtDownloadFileInvalid(int txtDownloadFileInvalid) {
		this.txtDownloadFileInvalid = txtDownloadFileInvalid;
	}

	private Integer txtLocalVersionName = null;

	@Override
	public int txtLocalVersionName() {
		return txtLocalVersionName != null ? txtLocalVersionName.intValue()
				: (res != null ? res.txtLocalVersionName()
						: AuConstants.DEFAULT_RES_VALUE);
	}

	public void setTxtLocalVersionName(int txtLocalVersionName) {
		this.txtLocalVersionName = txtLocalVersionName;
	}

	private Integer txtNewVersionDescription = null;

	@Override
	public int txtNewVersionDescription() {
		return txtNewVersionDescription != null ? txtNewVersionDescription
				.intValue() : (res != null ? res.txtNewVersionDescription()
				: AuConstants.DEFAULT_RES_VALUE);
	}

	public void setTxtNewVersionDescription(int txtNewVersionDescription) {
		this.txtNewVersionDescription = txtNewVersionDescription;
	}

	private Integer txtNewVersionFound = null;

	@Override
	public int txtNewVersionFound() {
		return txtNewVersionFound != null ? txtNewVersionFound.intValue()
				: (res != null ? res.txtNewVersionFound()
						: AuConstants.DEFAULT_RES_VALUE);
	}

	public void setTxtNewVersionFound(int txtNewVersionFound) {
		this.txtNewVersionFound = txtNewVersionFound;
	}

	private Integer txtVersionName = null;

	@Override
	public int txtVersionName() {
		return txtVersionName != null ? txtVersionName.intValue()
				: (res != null ? res.txtVersionName()
						: AuConstants.DEFAULT_RES_VALUE);
	}

	public void setTxtVersionName(int txtVersionName) {
		this.txtVersionName = txtVersionName;
	}

	private String urlToCheckVer = null;

	@Override
	public String urlToCheckVer() {
		// Unlike the other getters, this one tests for empty rather than null, so setting either
		// an empty string or null falls back to the annotation value or the empty default.
		// ApkUpdater.init only sets it when its own address is non-empty.
		return !TextUtils.isEmpty(urlToCheckVer) ? urlToCheckVer
				: (res != null ? res.urlToCheckVer() : AuConstants.DEFAULT_STRING_VALUE);
	}

	public void setUrlToCheckVer(String url) {
		this.urlToCheckVer = url;
	}

	private Integer txtNoValidVersion = null;

	@Override
	public int txtNoValidVersion() {
		return this.txtNoValidVersion != null ? txtNoValidVersion.intValue()
				: (res != null ? res.txtNoValidVersion() : AuConstants.DEFAULT_RES_VALUE);
	}

	public void setTxtNoValidVersion(int value) {
		this.txtNoValidVersion = value;
	}

	private Integer txtNotifyTitle = null;

	@Override
	public int txtNotifyTitle() {
		return txtNotifyTitle != null ? txtNotifyTitle.intValue()
				: (res != null ? res.txtNotifyTitle() : AuConstants.DEFAULT_RES_VALUE);
	}

	public void setTxtNotifyTitle(int value) {
		this.txtNotifyTitle = value;
	}

	private Integer txtVersionCheck = null;

	@Override
	public int txtVersionCheck() {
		return txtVersionCheck != null ? txtVersionCheck.intValue()
				: (res != null ? res.txtVersionCheck() : AuConstants.DEFAULT_RES_VALUE);
	}

	public void setTxtVersionCheck(int value) {
		this.txtVersionCheck = value;
	}
}
