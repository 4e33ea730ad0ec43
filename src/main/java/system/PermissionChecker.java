package system;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Asks Android for the permission that an action code stands for: 204 save image, 205 share
 * image, 206 share video and 209 save video write to storage, which needs no permission from SDK
 * 29 on; 210 pick image reads it, which needs none from SDK 33 on.
 */
public class PermissionChecker
{
	private final Activity activity;

	public PermissionChecker(Activity activity)
	{
		this.activity = activity;
	}

	private String getPermission(int code)
	{
		// Only 210 reads storage. Every other code is treated as a write.
		if (code == 210)
		{
			// Null means this SDK needs no permission for the action.
			return Build.VERSION.SDK_INT < 33 ? Manifest.permission.READ_EXTERNAL_STORAGE : null;
		}
		return Build.VERSION.SDK_INT < 29 ? Manifest.permission.WRITE_EXTERNAL_STORAGE : null;
	}

	public boolean hasPermission(int code)
	{
		String permission = getPermission(code);
		return permission == null || ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Asks for the permission when it is needed and not held; true when the action may go on.
	 */
	public boolean checkPermission(int code)
	{
		if (hasPermission(code))
		{
			return true;
		}
		// The answer comes back to the activity's onRequestPermissionsResult with this code, so
		// the action has to be resumed there.
		ActivityCompat.requestPermissions(activity, new String[] { getPermission(code) }, code);
		// False also covers the time while the request is still pending.
		return false;
	}
}
