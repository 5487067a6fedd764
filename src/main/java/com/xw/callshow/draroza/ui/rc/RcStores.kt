/*
 * Keeps the reminder records as JSON lists in PlayMmkvUtil. JsonList reads the whole list, changes
 * it in memory and writes the whole list back, and ScheduleUtils, BirthdayUtils and
 * CommemorationDayUtils each wrap one key. Records are matched only through the id function, and
 * no id is assigned here, so callers must give each record its own id before saving it. Every
 * getter parses storage again, so editing a returned list changes nothing until upsert or delete
 * saves.
 */
package com.xw.callshow.draroza.ui.rc

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.xw.callshow.draroza.R
import com.xw.callshow.draroza.util.PlayMmkvUtil

/** A list kept as Gson JSON under one PlayMmkvUtil key; each read gives a fresh list. */
internal class JsonList<T>(private val key: String, private val type: java.lang.reflect.Type, private val id: (T) -> Int) {
    /**
     * A key that was never written reads as "", which yields an empty list. The TypeToken type is
     * passed in because T is erased at runtime.
     */
    fun all(): ArrayList<T> =
        PlayMmkvUtil.getString(key).takeIf { it.isNotEmpty() }?.let { Gson().fromJson<ArrayList<T>>(it, type) } ?: ArrayList()

    private fun save(list: List<T>) = PlayMmkvUtil.set(key, Gson().toJson(list))

    /** Replaces the record with the same id, or appends it. */
    fun upsert(item: T) {
        val list = all()
        // Only the first record with a matching id is replaced; any later duplicates stay.
        val i = list.indexOfFirst { id(it) == id(item) }
        if (i >= 0) list[i] = item else list.add(item)
        save(list)
    }

    /**
     * Drops every record with the item's id, not just one. An id that is not stored leaves the
     * list as it was.
     */
    fun delete(item: T) = save(all().filter { id(it) != id(item) })
}

object ScheduleUtils {
    private val store = JsonList<Schedule>("rc_schedules", object : TypeToken<ArrayList<Schedule>>() {}.type) { it.id }
    private val categories =
        JsonList<CategorySettingBean>("rc_categories", object : TypeToken<ArrayList<CategorySettingBean>>() {}.type) { it.id }

    /**
     * Without this name, the property getter would compile to getScheduleList(), the same JVM
     * signature as the function below.
     */
    @get:JvmName("scheduleListProp")
    val scheduleList: ArrayList<Schedule> get() = store.all()
    fun getScheduleList(): ArrayList<Schedule> = store.all()
    /**
     * Insert and update are the same upsert, so inserting with an existing id overwrites that
     * schedule.
     */
    fun insertSchedule(schedule: Schedule) = store.upsert(schedule)
    fun updateSchedule(schedule: Schedule) = store.upsert(schedule)
    fun deleteScheduleList(schedule: Schedule) = store.delete(schedule)

    /** The custom categories, in the order they were added; stored drawable ids are not kept. */
    fun getCategoryList(): List<CategorySettingBean> =
        categories.all().onEach { it.imageString = R.drawable.bg_select_category_custom }
    fun insertCategory(bean: CategorySettingBean) = categories.upsert(bean)
    fun updateCategory(bean: CategorySettingBean) = categories.upsert(bean)
    /**
     * Goes through getCategoryList, so the bean carries the custom drawable. Returns null when no
     * category has the id.
     */
    fun getCategoryWithId(id: Int): CategorySettingBean? = getCategoryList().firstOrNull { it.id == id }
}

object BirthdayUtils {
    private val store = JsonList<Birthday>("rc_birthdays", object : TypeToken<ArrayList<Birthday>>() {}.type) { it.id }

    @get:JvmName("birthdayListProp")
    val birthdayList: ArrayList<Birthday> get() = store.all()
    fun getBirthdayList(): ArrayList<Birthday> = store.all()
    fun insertBirthday(birthday: Birthday) = store.upsert(birthday)
    fun deleteBirthdayList(birthday: Birthday) = store.delete(birthday)
}

object CommemorationDayUtils {
    private val store =
        JsonList<CommemorationDay>("rc_commemoration_days", object : TypeToken<ArrayList<CommemorationDay>>() {}.type) { it.id }

    @get:JvmName("commemorationDayListProp")
    val commemorationDayList: ArrayList<CommemorationDay> get() = store.all()
    fun getCommemorationDayList(): ArrayList<CommemorationDay> = store.all()
    fun insertCommemorationDay(day: CommemorationDay) = store.upsert(day)
    fun deleteCommemorationDayList(day: CommemorationDay) = store.delete(day)
}
