/*
 * Copies the audio track of a media file into a new MPEG-4 file. MediaExtractor reads samples from
 * srcPath, MediaMuxer writes them to destPath, and the result is reported through
 * Callback.onResult. The method finds the audio track, prepares the output file, and measures the
 * gap between two sample timestamps. It then rewinds and copies every sample, rebuilding the
 * timestamps from that gap. The caught failures report false; success reports true.
 */
package app.callshow.module.common.util

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import android.util.Log

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.nio.ByteBuffer

object AudioSeparator {
    /**
     * 分离视频和音频
     */
    fun separate(srcPath: String?, destPath: String?, callback: Callback?) {
        // 音频视频文件
        val file = File(srcPath)
        val mMediaExtractor = MediaExtractor()
        try {
            mMediaExtractor.setDataSource(file.absolutePath)
        } catch (e: IOException) {
            e.printStackTrace()
            // The extractor is released here because this early return skips the release at the
            // end of the method.
            mMediaExtractor.release()
            callback?.onResult(false)
            return
        }


        //分离出音轨格式
        var audioFormat: MediaFormat? = null
        //轨道数量
        val trackCount = mMediaExtractor.trackCount
        var audioTrackIndex = 0
        // If several tracks are audio, the last one wins: tracks [video, audio, audio] select
        // index 2.
        for (i in 0 until trackCount) {
            val format = mMediaExtractor.getTrackFormat(i)
            val mimeType = format.getString(MediaFormat.KEY_MIME)
            if (mimeType.startsWith("audio")) {
                audioTrackIndex = i
                audioFormat = format
            }
        }

        var mMediaMuxer: MediaMuxer? = null
        try {
            val outfile = File(destPath)
            // An existing file is deleted here and recreated by the check further down; a missing
            // one gets its parent directories and an empty file.
            if (outfile.exists()) {
                //文件存在
                outfile.delete();
            } else {
                outfile.parentFile.mkdirs();
                outfile.createNewFile();
            }
            // With no audio track this throws an IOException before the muxer exists, so the
            // IOException catch reports false.
            val buffer = ByteBuffer.allocate((audioFormat ?: throw IOException("no audio track")).getInteger(MediaFormat.KEY_MAX_INPUT_SIZE))
            //添加分离音频轨
            mMediaExtractor.selectTrack(audioTrackIndex)

            val audioExtractorFormat = mMediaExtractor.getTrackFormat(audioTrackIndex)

            //创建输出文件

            if (!outfile.exists()) {
                if (!outfile.parentFile.exists()) {
                    outfile.parentFile.mkdirs()
                }
                if (!outfile.createNewFile()) {
                    Log.e("AudioSeparator", "音频文件创建失败")
                }
            }

            //根据路径初始化混合器
            mMediaMuxer = MediaMuxer(destPath!!, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            //添加音频Track
            val descAudioTrack = mMediaMuxer.addTrack(audioExtractorFormat)

            //开始混合
            mMediaMuxer.start()

            // This 512,000-byte buffer is reused for every sample read in the probe steps and in
            // the copy loop.
            val allocate = ByteBuffer.allocate(500 * 1024)
            val mBufferInfo = MediaCodec.BufferInfo()
            //跳过第一帧
            mMediaExtractor.readSampleData(allocate, 0)
            // A current sample flagged exactly as sync is stepped over, so the two timestamps
            // below come from the samples after it.
            if (mMediaExtractor.sampleFlags == MediaExtractor.SAMPLE_FLAG_SYNC) {
                mMediaExtractor.advance()
            }

            //读取第一帧数据
            mMediaExtractor.readSampleData(allocate, 0)
            //记录第一个时间戳
            var firstStampUs = mMediaExtractor.sampleTime
            mMediaExtractor.advance()
            //读取第二帧数据
            mMediaExtractor.readSampleData(allocate, 0)
            //记录第二个采样时间戳
            val secondStampUs = mMediaExtractor.sampleTime

            // For example, samples at 23220 and 46440 microseconds give an interval of 23220; abs
            // keeps it positive if the order were reversed.
            val frameIntervalUs = kotlin.math.abs(secondStampUs - firstStampUs)

            //调整位置到音频这里
            //取消音频以前的流
            mMediaExtractor.unselectTrack(audioTrackIndex)
            // Unselecting, reselecting and seeking to 0 rewinds the extractor so that copying
            // starts at the track's first sample.
            mMediaExtractor.selectTrack(audioTrackIndex)
            mMediaExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC)

            while (true) {
                val sampSize = mMediaExtractor.readSampleData(allocate, 0)

                // readSampleData returns a negative size once no samples remain, which ends the
                // copy.
                if (sampSize < 0) {
                    break
                }
                // The flags are read before advance(), because advancing moves the extractor to
                // the next sample's flags.
                mBufferInfo.flags = mMediaExtractor.sampleFlags
                //取出下一帧
                mMediaExtractor.advance()
                mBufferInfo.size = sampSize
                mBufferInfo.offset = 0
                // 时间戳按两帧间隔递增
                mBufferInfo.presentationTimeUs += frameIntervalUs
                // presentationTimeUs starts at 0 and rises by frameIntervalUs before each write,
                // so an interval of 23220 stamps the samples 23220, 46440, 69660 and so on,
                // whatever their source timestamps.
                mMediaMuxer.writeSampleData(descAudioTrack, allocate, mBufferInfo)

            }

            // stop() finishes writing the output file and must come before release().
            mMediaMuxer.stop()
            mMediaMuxer.release()

            mMediaExtractor.release();
            Log.e("AudioSeparator", "提取成功")
            callback?.onResult(true)
        } catch (e: FileNotFoundException) {
            Log.e("AudioSeparator", "separate: 错误原因=$e")
            e.printStackTrace()
            callback?.onResult(false)
        } catch (e: IOException) {
            Log.e("AudioSeparator", "separate: 222错误原因=$e")
            e.printStackTrace()
            callback?.onResult(false)
        } catch (e: RuntimeException) {
            // e.g. a track format the muxer refuses; release() also stops a started muxer.
            e.printStackTrace()
            // The muxer is released here because the normal release is skipped on this path;
            // runCatching stops a release error from preventing the false result.
            runCatching { mMediaMuxer?.release() }
            callback?.onResult(false)
        }
        // This also frees the extractor after the caught failure paths.
        mMediaExtractor.release()
    }

    /**
     * Receives true after a successful extraction, or false when it fails.
     */
    interface Callback {
        /**
         * success is nullable, but separate passes only true or false.
         */
        fun onResult(success: Boolean?)
    }
}
