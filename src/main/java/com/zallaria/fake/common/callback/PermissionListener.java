/*
 * Reports a permission request's outcome: granted, or denied with a list of strings.
 */
package com.zallaria.fake.common.callback;

import java.util.List;

public interface PermissionListener {

    void onGranted();

    void onDenied(List<String> deniedPermission);

}
