/*
 * Stand-in for the PermissionsDispatcher library's PermissionRequest: the served version of that
 * library needs androidx and lacks PermissionUtils.getTargetSdkVersion, which the code calls.
 */
package permissions.dispatcher;

public interface PermissionRequest {

	void proceed();

	void cancel();
}
