/*
 * Measures and clears the app's internal and external cache directories, formats byte counts as a
 * two-decimal string with a binary unit, and compares dotted version strings. getCacheSize sums
 * getFolderSize over both cache directories and passes the total to getFormateSize. clearCache
 * runs deleteDir on the same two directories. The external directory is used only while external
 * storage reports MEDIA_MOUNTED. Every function here works only on its arguments and keeps no
 * state.
 */
package com.xw.callshow.draroza.util

import android.content.Context
import android.os.Environment
import java.io.File
import java.math.BigDecimal

class PlayAppSizeUtils {

    companion object {

        fun getCacheSize(context: Context): String {
            var cacheSize = getFolderSize(context.cacheDir)
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                cacheSize += getFolderSize(context.externalCacheDir)
            }
            return getFormateSize(cacheSize)
        }

        fun clearCache(context: Context) {
            //清除内部缓存
            deleteDir(context.cacheDir)
            //清除外部缓存
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                (deleteDir(context.externalCacheDir))
            }
        }

        /**
         * Recursively adds up the lengths of regular files. A null directory, or one whose
         * listFiles returns null, adds 0.
         */
        private fun getFolderSize(f: File?): Long {
            var size: Long = 0
            if (f != null) {
                val fileList: Array<File>? = f.listFiles()
                if (fileList != null) {
                    for (file in fileList) {
                        size += if (file!!.isDirectory) {
                            getFolderSize(file)
                        } else {
                            file.length()
                        }

                    }
                }
            }
            return size
        }

        /**
         * Deletes children depth-first, so a directory is empty when delete() is called on it. The
         * directory itself is removed as well. It stops at the first child that fails and returns
         * false, leaving the remaining entries in place; a null directory returns false.
         */
        private fun deleteDir(dir: File?): Boolean {
            if (dir == null) {
                return false
            } else if (dir.isDirectory) {
                val children = dir.list()
                if (children != null) {
                    for (i in children.indices) {
                        val success = deleteDir(File(dir, children[i]))
                        if (!success) return false
                    }
                }
            }
            return dir.delete()
        }

        /**
         * 转换文件大小
         * B KB MB GB TB
         *
         * @return
         */
        fun getFormateSize(size: Long): String {
            // Each step divides by 1024, and the first result below 1 picks the previous unit. For
            // example, 500 gives "500.00B", and 1536 gives kiloByte 1.5 and megaByte about 0.0015,
            // so it returns "1.50KB".
            val kiloByte = size / 1024.toDouble()
            if (kiloByte < 1) {
                return BigDecimal(size).setScale(2, BigDecimal.ROUND_HALF_UP)
                        .toPlainString() + "B"
            }
            val megaByte = kiloByte / 1024
            if (megaByte < 1) {
                val result1 = BigDecimal(kiloByte)
                return result1.setScale(2, BigDecimal.ROUND_HALF_UP)
                        .toPlainString() + "KB"
            }
            val gigaByte = megaByte / 1024
            if (gigaByte < 1) {
                val result2 = BigDecimal(megaByte)
                return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
                        .toPlainString() + "MB"
            }
            val teraBytes = gigaByte / 1024
            if (teraBytes < 1) {
                val result3 = BigDecimal(gigaByte)
                return result3.setScale(2, BigDecimal.ROUND_HALF_UP)
                        .toPlainString() + "GB"
            }
            // Sizes of 1024 GB or more end here, since there is no larger unit.
            val result4 = BigDecimal(teraBytes)
            return result4.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "TB"
        }


        /**
         * 确定是否需要升级
         *
         * @param oldVer 旧版本
         * @param newVer 新版本
         * @return 布尔值
         */
        fun isUpdata(oldVer: String?, newVer: String?): Boolean {
            //如果旧版或新版有一个为空，则不升级
            if (null == oldVer || null == newVer) {
                return false
            }
            //如果新旧版本相等，也不升级
            val old = oldVer.split("\\.".toRegex()).toTypedArray()
            // Parts are compared numerically from left to right across the new version's length,
            // and old parts that are missing count as 0. For example, old "1.2" and new "1.2.1"
            // compare 1 > 0 on the third part and return true. Old "1.2.1" and new "1.2" return
            // false, because extra old parts are never read. A part that is not a number makes
            // Integer.valueOf throw NumberFormatException.
            val new = newVer.split("\\.".toRegex()).toTypedArray()
            //循环比较新旧版本
            var i = 0
            while (i < new.size) {
                //获取版本号每个部分的值
                var n_old = 0
                val n_new = Integer.valueOf(new[i])
                if (old.size > i) {
                    n_old = Integer.valueOf(old[i])
                }

                //如果新版本的版本号相应位置如果大于1旧版的版本号，则需要升级
                if (n_new > n_old) {
                    return true
                }
                //新版本相应位置小于旧版本，则不升级
                if (n_new < n_old) {
                    return false
                }
                //判断下一次循环
                i++
            }
            // Reached when every compared part is equal.
            return false
        }
    }

}
