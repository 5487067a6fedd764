/*
 * Robolectric tests that drive the reminder screens through their views: the add screen, the tab 2
 * fragment, the schedule list and details, and the reminder and category settings. Each test
 * checks what the lists show and what is stored. Records are seeded through CommemorationDayUtils,
 * ScheduleUtils and Config before a screen opens. Robolectric starts no activity by itself, so a
 * test takes the next started intent from the launching activity's shadow and opens it by hand, or
 * feeds a result straight in with receiveResult. Every screen opened goes into controllers, so
 * each test ends with no activity left alive.
 */
package com.xw.callshow.draroza.ui.rc

import com.xw.callshow.draroza.hostFragment
import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.app.Dialog
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Parcel
import android.view.View
import android.widget.CheckBox
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView
import android.widget.TimePicker
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.xw.callshow.draroza.R
import com.xw.callshow.draroza.ui.rc.activity.PlayAddActivity
import com.xw.callshow.draroza.ui.rc.activity.PlayCategorySettingActivity
import com.xw.callshow.draroza.ui.rc.activity.PlayReminderSettingActivity
import com.xw.callshow.draroza.ui.rc.activity.PlayScheduleActivity
import com.xw.callshow.draroza.ui.rc.activity.PlayScheduleDetailsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.temporal.ChronoUnit

@RunWith(RobolectricTestRunner::class)
class RcScreensTest {
    /**
     * Every controller made by open or tab2, kept in the order they were started.
     */
    private val controllers = mutableListOf<ActivityController<*>>()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun grant() = shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

    /**
     * Goes newest first, so a screen started from another one is paused, stopped and destroyed
     * before the screen that launched it.
     */
    @After
    fun destroy() = controllers.reversed().forEach { it.pause().stop().destroy() }

    /**
     * A null intent gives Robolectric's default launch intent. setup takes the activity through
     * create, start, postCreate, resume and visible before the instance is returned.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).also { controllers.add(it) }.setup().get()

    /** Tab 2 as MainActivity hosts it. */
    private fun tab2(): Pair<ActivityController<FragmentActivity>, MemorialFragment> {
        // The host controller comes back together with the fragment, so a test can pause and
        // resume the host and still read the fragment's views.
        val fragment = MemorialFragment()
        return hostFragment(fragment).also { controllers.add(it) } to fragment
    }

    /**
     * Under Robolectric a RecyclerView has no size until it is measured, and it binds no holders
     * until then. The list is measured and laid out at 1080×1920 first, and only rows that fit in
     * that area get a holder; for any other position the !! throws. Calling row again after the
     * data changes lays the list out anew, so the new rows get bound.
     */
    private fun RecyclerView.row(position: Int): View {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * Runs the tasks queued on the main looper. Tests call it after clicks whose effects may be
     * posted to the looper rather than done at once.
     */
    private fun idle() = ShadowLooper.idleMainLooper()
    /**
     * Steps read this right after the click that opens a dialog, because they rely on that dialog
     * being the latest one shown.
     */
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    @Test
    fun commemorationDayAddedOnTheAddScreenShowsInTab2WithDaysLeft() {
        val (host, fragment) = tab2()
        val list = fragment.requireView()
        // No record exists yet, so the empty view must be visible before anything is added.
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.ll_schedule_empty).visibility)
        // The title's right button starts the add screen for a result. Its intent is taken from
        // the host's shadow and opened by hand.
        list.findViewById<View>(R.id.tv_right_title).performClick()
        val add = open(PlayAddActivity::class.java, shadowOf(host.get()).nextStartedActivityForResult.intent)
        add.findViewById<EditText>(R.id.add_commemoration_day_input_nickname).setText("结婚纪念日")
        add.click(R.id.add_commemoration_day_choose_date)
        // The picker gets the year 2020 with the month and day of today plus five, and DatePicker
        // counts months from 0, hence the -1. The row still expects "5 天后", so the countdown goes
        // by month and day alone. For example, if today is 10 March, the picker is set to 15 March
        // 2020, and the row must show "2020年3月15日" and "5 天后".
        val day = LocalDate.now().plusDays(5)
        dialog().findViewById<DatePicker>(R.id.dp_date).updateDate(2020, day.monthValue - 1, day.dayOfMonth)
        dialog().findViewById<View>(R.id.tv_confirm).performClick()
        add.click(R.id.tv_right_title)
        assertTrue(add.isFinishing)

        // Pausing and resuming the host runs the fragment through resume again. The list is
        // expected to reload from storage at that point.
        host.pause().resume()
        val row = list.findViewById<RecyclerView>(R.id.rcv_schedule_list).row(0)
        assertEquals("结婚纪念日", row.text(R.id.tvNickName))
        assertEquals("2020年${day.monthValue}月${day.dayOfMonth}日", row.text(R.id.tv_birthday_year))
        // The text before the comma is fixed for the year 2020. The part after it comes from
        // RCDateUtils.star for the picked month and day.
        assertEquals("鼠，" + RCDateUtils.star(day.monthValue, day.dayOfMonth), row.text(R.id.tvNickDate))
        assertEquals("5 天后", row.text(R.id.tvNickDan))
        assertEquals(View.GONE, list.findViewById<View>(R.id.ll_schedule_empty).visibility)
    }

    @Test
    fun commemorationDayEditedAndDeletedFromTab2() {
        // Config's id is set to the highest seeded id, as the third test also does with 2 for its
        // two records.
        CommemorationDayUtils.insertCommemorationDay(CommemorationDay(id = 1, nickName = "相识", mYear = 2024, mMonth = 2, mDay = 15))
        Config.setCommemorationDayId(1)
        val (host, fragment) = tab2()
        val rv = fragment.requireView().findViewById<RecyclerView>(R.id.rcv_schedule_list)
        // Edit on the first row starts the add screen for a result, filled in with that record.
        rv.row(0).findViewById<View>(R.id.tv_schedule_edit).performClick()
        val add = open(PlayAddActivity::class.java, shadowOf(host.get()).nextStartedActivityForResult.intent)
        val name = add.findViewById<EditText>(R.id.add_commemoration_day_input_nickname)
        assertEquals("相识", name.text.toString())
        // The expected count runs from 15 Feb 2024 to today. On 15 March 2024, for example,
        // ChronoUnit gives 29, because February 2024 had 29 days.
        val since = ChronoUnit.DAYS.between(LocalDate.of(2024, 2, 15), LocalDate.now())
        assertEquals("已经有${since}天", add.findViewById<TextView>(R.id.add_commemoration_day_already).text)
        name.setText("初次相识")
        add.click(R.id.tv_right_title)

        host.pause().resume()
        // The list still has one row after the save, so an edit replaces the record rather than
        // adding a second one.
        assertEquals(1, rv.adapter!!.itemCount)
        assertEquals("初次相识", rv.row(0).text(R.id.tvNickName))
        // Delete asks for confirmation in a dialog. Confirming must remove the record from storage
        // and bring back the empty view.
        rv.row(0).findViewById<View>(R.id.tv_schedule_delete).performClick()
        dialog().findViewById<View>(R.id.tv_confirm).performClick()
        assertTrue(CommemorationDayUtils.getCommemorationDayList().isEmpty())
        assertEquals(View.VISIBLE, fragment.requireView().findViewById<View>(R.id.ll_schedule_empty).visibility)
    }

    @Test
    fun aRecordAddedAfterAnEditKeepsTheOthers() {
        CommemorationDayUtils.insertCommemorationDay(CommemorationDay(id = 1, nickName = "结婚纪念日", mYear = 2020, mMonth = 5, mDay = 20))
        CommemorationDayUtils.insertCommemorationDay(CommemorationDay(id = 2, nickName = "相识纪念日", mYear = 2018, mMonth = 3, mDay = 1))
        Config.setCommemorationDayId(2)
        val (host, fragment) = tab2()
        // No row order is assumed: both bound rows are searched by name, and the matching one is
        // opened for editing.
        val rv = fragment.requireView().findViewById<RecyclerView>(R.id.rcv_schedule_list)
        (0..1).map { rv.row(it) }.first { it.text(R.id.tvNickName) == "结婚纪念日" }.findViewById<View>(R.id.tv_schedule_edit).performClick()
        // The editor is opened and saved with nothing changed.
        open(PlayAddActivity::class.java, shadowOf(host.get()).nextStartedActivityForResult.intent).click(R.id.tv_right_title)
        controllers.removeLast().pause().stop().destroy() // the finished editor goes, as on a device
        host.pause().resume()
        // A new record is then added from tab 2. The final set must hold all three names, so the
        // earlier edit must not let the new record overwrite either seeded one.
        fragment.requireView().findViewById<View>(R.id.tv_right_title).performClick()
        val add = open(PlayAddActivity::class.java, shadowOf(host.get()).nextStartedActivityForResult.intent)
        add.findViewById<EditText>(R.id.add_commemoration_day_input_nickname).setText("第一次旅行")
        add.click(R.id.tv_right_title)
        assertEquals(setOf("结婚纪念日", "相识纪念日", "第一次旅行"), CommemorationDayUtils.getCommemorationDayList().map { it.nickName }.toSet())
    }

    @Test
    fun editOnAScheduleOpensTheAddScreenOnTheScheduleTabFilledIn() {
        ScheduleUtils.insertSchedule(Schedule(id = 1, date = "2030年01月02日", content = "开会", beginYear = 2030, beginMonth = 1, beginDay = 2, beginHour = 9))
        // A typeString of 0 gives the schedule list here, and 1 gives the birthday list in the
        // next test.
        val schedules = open(PlayScheduleActivity::class.java, Intent().putExtra("typeString", 0))
        // Schedules appear in groups, each with its own inner RecyclerView (rlv). Clicking the
        // first inner row starts the details screen with a plain start, not for a result.
        schedules.findViewById<RecyclerView>(R.id.rcv_schedule_list).row(0).findViewById<RecyclerView>(R.id.rlv).row(0).performClick()
        val details = open(PlayScheduleDetailsActivity::class.java, shadowOf(schedules).nextStartedActivity)
        details.click(R.id.schedule_details_tv_right_title)
        val add = open(PlayAddActivity::class.java, shadowOf(details).nextStartedActivity)
        idle()
        // The add screen must come up on the schedule tab, with its title and the seeded content
        // filled in. The idle above lets that switch finish first.
        assertEquals("添加日程", add.findViewById<TextView>(R.id.tv_title).text)
        assertEquals("开会", add.findViewById<EditText>(R.id.add_schedule_edit).text.toString())
    }

    @Test
    fun birthdayAndScheduleAddedThroughTheTabsShowInTheirLists() {
        val first = open(PlayAddActivity::class.java)
        // The add screen opens with no intent, and clicking add_birthday switches it to the
        // birthday form.
        first.click(R.id.add_birthday)
        idle()
        first.findViewById<EditText>(R.id.add_birthday_input_name).setText("妈妈")
        first.click(R.id.tv_right_title)
        assertTrue(first.isFinishing)
        val second = open(PlayAddActivity::class.java)
        second.click(R.id.add_schedule)
        idle()
        assertEquals("添加日程", second.findViewById<TextView>(R.id.tv_title).text)
        second.findViewById<EditText>(R.id.add_schedule_edit).setText("开会")
        second.click(R.id.tv_right_title)
        assertTrue(second.isFinishing)

        val birthdays = open(PlayScheduleActivity::class.java, Intent().putExtra("typeString", 1))
        val birthday = birthdays.findViewById<RecyclerView>(R.id.rcv_schedule_list).row(0)
        assertEquals("妈妈", birthday.text(R.id.item_rc_birthday_title))
        // The birthday is saved without a date being picked, and it is expected to be dated today,
        // which gives the "今天出生" text.
        assertEquals("今天出生", birthday.text(R.id.item_rc_birthday_days))
        val schedules = open(PlayScheduleActivity::class.java, Intent().putExtra("typeString", 0))
        val group = schedules.findViewById<RecyclerView>(R.id.rcv_schedule_list).row(0)
        val today = LocalDate.now()
        // The group header must show today's date, so a schedule saved without a chosen start is
        // expected to default to today.
        assertEquals("${today.year}年${today.monthValue}月${today.dayOfMonth}日", group.text(R.id.tv_show_date))
        val schedule = group.findViewById<RecyclerView>(R.id.rlv).row(0)
        assertEquals("开会", schedule.text(R.id.tv_remind_content))
        // A new schedule is expected to carry one reminder by default.
        assertEquals("1个提醒", schedule.text(R.id.tv_remind))
    }

    @Test
    fun savedScheduleReminderArmsAnAlarmWhoseReceiverPostsTheNotification() {
        open(PlayScheduleActivity::class.java)
        val add = open(PlayAddActivity::class.java)
        add.click(R.id.add_schedule)
        idle()
        add.findViewById<EditText>(R.id.add_schedule_edit).setText("周会")
        add.click(R.id.add_schedule_begin_time_date)
        // The start is set to tomorrow at 09:00.
        val tomorrow = LocalDate.now().plusDays(1)
        dialog().findViewById<DatePicker>(R.id.dp_date).updateDate(tomorrow.year, tomorrow.monthValue - 1, tomorrow.dayOfMonth)
        dialog().findViewById<TimePicker>(R.id.tp_time).apply { hour = 9; minute = 0 }
        dialog().findViewById<View>(R.id.tv_confirm).performClick()

        add.click(R.id.add_schedule_remind)
        val request = shadowOf(add).nextStartedActivityForResult
        val remind = open(PlayReminderSettingActivity::class.java, request.intent)
        // The check box counts as pressed only while it is clicked, so the change looks like one
        // the user made.
        remind.findViewById<CheckBox>(R.id.reminder_setting_state4).apply { isPressed = true; performClick(); isPressed = false }
        remind.click(R.id.tv_right_title)
        // The result intent is written to a Parcel and read back before it is delivered. The add
        // screen then gets a copy, as it would from a real result, and any extra that cannot be
        // parcelled fails here.
        val parcel = Parcel.obtain().apply { shadowOf(remind).resultIntent.writeToParcel(this, 0); setDataPosition(0) }
        shadowOf(add).receiveResult(request.intent, shadowOf(remind).resultCode, Intent.CREATOR.createFromParcel(parcel))
        parcel.recycle()
        assertEquals("2次", add.findViewById<TextView>(R.id.add_schedule_remind).text)
        add.click(R.id.tv_right_title)

        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        // Exactly one alarm must be set. It must fire at 08:50 tomorrow in the device's zone, ten
        // minutes before the 09:00 start.
        val alarm = alarms.scheduledAlarms.single()
        val at = LocalDateTime.of(tomorrow.year, tomorrow.monthValue, tomorrow.dayOfMonth, 8, 50)
        assertEquals(at.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), alarm.triggerAtMs)
        // Firing the alarm sends its pending intent. After the looper runs, the receiver must have
        // posted one notification whose text is the schedule content.
        alarms.fireAlarm(alarm)
        idle()
        val posted = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.single()
        assertEquals("周会", posted.extras.getString(Notification.EXTRA_TEXT))
    }

    @Test
    fun aRepeatChangedFromWeeklyToYearlySavesNoWeekday() {
        val add = open(PlayAddActivity::class.java)
        add.click(R.id.add_schedule)
        idle()
        add.findViewById<EditText>(R.id.add_schedule_edit).setText("体检")
        add.click(R.id.add_schedule_repeat)
        // The repeat screen itself is never opened. Two results are fed straight to the add
        // screen, state 2 and then state 4, as if the user had picked twice.
        val request = shadowOf(add).nextStartedActivityForResult.intent
        shadowOf(add).receiveResult(request, Activity.RESULT_OK, Intent().putExtra("repeatSettingState", 2))
        shadowOf(add).receiveResult(request, Activity.RESULT_OK, Intent().putExtra("repeatSettingState", 4))
        add.click(R.id.tv_right_title)
        // A negative days value is read as no weekday. So the weekday set by state 2 must be
        // cleared once state 4 replaces it.
        assertTrue(ScheduleUtils.getScheduleList().single().days < 0)
    }

    @Test
    fun cancellingTheOnlyCheckedCustomReminderFallsBackToNone() {
        val list = arrayListOf(RemindSettingBean(1, -1))
        // remindList is a static field that the screen reads. The test keeps its own reference to
        // the same list so it can see how the screen changes it.
        PlayReminderSettingActivity.remindList = list
        val remind = open(PlayReminderSettingActivity::class.java)
        // Checking state9 opens a dialog. After cancel and save, the result must be OK and the
        // list must be back to its single entry of type 1.
        remind.findViewById<CheckBox>(R.id.reminder_setting_state9).apply { isPressed = true; performClick(); isPressed = false }
        dialog().findViewById<View>(R.id.tv_cancel).performClick()
        remind.click(R.id.tv_right_title)
        assertEquals(Activity.RESULT_OK, shadowOf(remind).resultCode)
        assertEquals(listOf(1), list.map { it.type })
    }

    @Test
    fun customCategoryAddedAndRenamed() {
        val screen = open(PlayCategorySettingActivity::class.java)
        val rv = screen.findViewById<RecyclerView>(R.id.category_setting_recycler)
        // Row 0 is the add entry, and clicking it opens the name dialog.
        rv.row(0).performClick()
        // The spaces around the name are deliberate: the new row must show the name trimmed.
        dialog().findViewById<EditText>(R.id.et_category).setText(" 旅行 ")
        dialog().findViewById<View>(R.id.tv_confirm).performClick()
        // One add gives seven rows, with the new category at position 6.
        assertEquals(7, rv.adapter!!.itemCount)
        assertEquals("旅行", rv.row(6).findViewById<TextView>(R.id.categorySettingBtn).text)

        // A long click on the custom row opens the same dialog, filled in for renaming.
        rv.row(6).performLongClick()
        assertEquals("旅行", dialog().findViewById<EditText>(R.id.et_category).text.toString())
        dialog().findViewById<EditText>(R.id.et_category).setText("出差")
        dialog().findViewById<View>(R.id.tv_confirm).performClick()
        // Storage holds only the one custom category, id 6, renamed in place rather than added
        // again.
        assertEquals(listOf(6 to "出差"), ScheduleUtils.getCategoryList().map { it.id to it.data })
        // Leaving through the title button returns the chosen category's id and name in the
        // result.
        screen.click(R.id.tv_right_title)
        val result = shadowOf(screen).resultIntent
        assertEquals(6, result.getIntExtra("categoryId", 0))
        assertEquals("出差", result.getStringExtra("categoryString"))
    }
}
