// Stand-in for the RxPermissions library (not served by any registry here): one permission's result.
package com.tbruyelle.rxpermissions2

class Permission(@JvmField val name: String, @JvmField val granted: Boolean, @JvmField val shouldShowRequestPermissionRationale: Boolean = false)
