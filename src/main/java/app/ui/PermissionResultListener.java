package app.ui;

/**
 * 动态申请权限回调
 * 
 */
public interface PermissionResultListener {
	/**
	 * 权限申请回调
	 */
	void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults);
}
