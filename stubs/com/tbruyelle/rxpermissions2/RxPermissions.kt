// Stand-in for the RxPermissions library (not served by any registry here): asks through the
// activity with a headless fragment and emits the real grant state of each permission.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class RxPermissions private constructor(private val activity: () -> FragmentActivity) {
    constructor(activity: FragmentActivity) : this({ activity })
    constructor(fragment: Fragment) : this({ fragment.requireActivity() })

    fun requestEach(vararg permissions: String): Observable<Permission> = Observable.defer {
        val act = activity()
        val missing = permissions.filter { !isGranted(act, it) }
        if (missing.isEmpty()) return@defer Observable.fromIterable(permissions.map { Permission(it, true) })
        val fm = act.supportFragmentManager
        val holder = fm.findFragmentByTag(TAG) as? RequestFragment ?: RequestFragment().also {
            fm.beginTransaction().add(it, TAG).commitNow()
        }
        val subject = PublishSubject.create<Permission>()
        holder.pending = subject
        holder.requestPermissions(missing.toTypedArray(), 42)
        Observable.fromIterable(permissions.filter { it !in missing }.map { Permission(it, true) })
            .concatWith(subject.take(missing.size.toLong()))
    }

    fun request(vararg permissions: String): Observable<Boolean> =
        requestEach(*permissions).toList().map { list -> list.all { it.granted } }.toObservable()

    /**
     * The combined result never carries a rationale flag in this stub. RxPermissions sets that
     * flag when any of the permissions needs one.
     */
    fun requestEachCombined(vararg permissions: String): Observable<Permission> =
        requestEach(*permissions).toList().map { list ->
            Permission(list.joinToString { it.name }, list.all { it.granted })
        }.toObservable()

    fun isGranted(permission: String) = isGranted(activity(), permission)

    private fun isGranted(act: FragmentActivity, p: String) =
        ContextCompat.checkSelfPermission(act, p) == PackageManager.PERMISSION_GRANTED

    class RequestFragment : Fragment() {
        var pending: PublishSubject<Permission>? = null
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            val subject = pending ?: return
            permissions.forEachIndexed { i, p ->
                subject.onNext(Permission(p, grantResults.getOrNull(i) == PackageManager.PERMISSION_GRANTED,
                    shouldShowRequestPermissionRationale(p)))
            }
        }
    }

    companion object { private const val TAG = "RxPermissions" }
}
