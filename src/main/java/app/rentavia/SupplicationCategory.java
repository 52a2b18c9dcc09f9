/*
 * Fixed catalogue of supplication categories. Each visible constant carries an icon resource, a
 * title resource and an array of groups; CUSTOM and DEFAULT are hidden and have none. Static
 * lookups walk values() in declaration order through each constant's items, so any code that
 * indexes items must first know the constant is visible. The per-index getters take a position
 * within one constant's array, not a group id, and getItemIndex converts an id into that position.
 * Only MORNING, EVENING and NIGHT hold a DefaultGroup, and the notification keys, default times,
 * notification texts and homeTitles all come from those three.
 */
package app.rentavia;

import android.content.res.Resources;
import android.text.TextUtils;

import app.rentavia.core.data.model.group.DefaultGroup;
import app.rentavia.core.data.model.group.SupplicationGroup;
import inc.com.youbo.dailysupplicationsarabic.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Each constant is one category with an icon, a title and its groups. Declaration order is relied
 * on: values() follows it, homeTitles sorts by it, getPublicValues drops the last two constants
 * and getValues(false) drops the last one. CUSTOM and DEFAULT must therefore stay at the end.
 */
public enum SupplicationCategory {
    // Morning supplication will be at the top of the list. Evening, then sleep supplication follow it.
    MORNING(R.drawable.morning_new, R.string.main_morning_rentavia, new SupplicationGroup[]{
            new DefaultGroup(1, R.array.morning_rentavia,
                    R.array.morning_rentavia_audio,
                    R.string.detail_morning_rentavia,
                    R.string.key_notification_morning_ringtone,
                    R.array.morning_rentavia_numbers,
                    R.string.key_notification_morning_hour,
                    R.string.key_notification_morning_checkbox,
                    R.string.morning_notif_default_time,
                    R.array.morning_rentavia_reference)}),

    /**
     * EVENING and NIGHT repeat MORNING's shape: one DefaultGroup with ten arguments, ids 2 and 3.
     * These are the only DefaultGroup entries, so the ringtone, hour, switch and default-time
     * getters give real values only for these three at index 0.
     */
    EVENING(R.drawable.evening, R.string.main_evening_rentavia, new SupplicationGroup[]{
            new DefaultGroup(2, R.array.evening_rentavia,
                    R.array.evening_rentavia_audio,
                    R.string.detail_evening_rentavia,
                    R.string.key_notification_evening_ringtone,
                    R.array.evening_rentavia_numbers,
                    R.string.key_notification_evening_hour,
                    R.string.key_notification_evening_checkbox,
                    R.string.evening_notif_default_time,
                    R.array.evening_rentavia_references)}),

    // Sleep rentavia
    NIGHT(R.drawable.night, R.string.main_night_rentavia, new SupplicationGroup[]{
            new DefaultGroup(3, R.array.sleep_rentavia,
                    R.array.sleep_rentavia_audio,
                    R.string.detail_sleep_rentavia,
                    R.string.key_notification_sleep_ringtone,
                    R.array.sleep_rentavia_numbers,
                    R.string.key_notification_sleep_hour,
                    R.string.key_notification_sleep_checkbox,
                    R.string.sleep_notif_default_time,
                    R.array.sleep_rentavia_references)}),

    // Home rentavia
    HOME(R.drawable.home_enter, R.string.main_home_rentavia, new SupplicationGroup[]{
            new SupplicationGroup(4, R.array.entering_home_rentavia,
                    R.array.entering_home_rentavia_audio,
                    R.string.detail_entering_home_rentavia,
                    R.array.entering_home_rentavia_reference),
            new SupplicationGroup(5, R.array.leaving_home_rentavia,
                    R.array.leaving_home_rentavia_audio,
                    R.string.detail_leaving_home_rentavia,
                    R.array.leaving_home_rentavia_reference)
    }),

    // Funeral rentavia
    DEATH(R.drawable.coffin, R.string.main_death_rentavia, new SupplicationGroup[]{
            new SupplicationGroup(6, R.array.for_dead_funerals_rentavia,
                    R.array.for_dead_funerals_rentavia_audio,
                    R.string.detail_death_for_dead_funerals,
                    R.array.for_dead_funerals_rentavia_reference),
            new SupplicationGroup(7, R.array.condolences_rentavia,
                    R.array.condolences_rentavia_audio,
                    R.string.detail_death_condolences,
                    R.array.condolences_rentavia_reference),
            new SupplicationGroup(8, R.array.placing_dead_grave_rentavia,
                    R.array.placing_dead_grave_rentavia_audio,
                    R.string.detail_death_placing_dead_grave,
                    R.array.placing_dead_grave_rentavia_reference),
            new SupplicationGroup(9, R.array.after_interment_rentavia,
                    R.array.after_interment_rentavia_audio,
                    R.string.detail_death_after_interment,
                    R.array.after_interment_rentavia_reference),
            new SupplicationGroup(10, R.array.visiting_cemetery_rentavia,
                    R.array.visiting_cemetery_rentavia_audio,
                    R.string.detail_death_visiting_cemetery,
                    R.array.visiting_cemetery_rentavia_reference),
            new SupplicationGroup(11, R.array.dead_child_rentavia,
                    R.array.dead_child_rentavia_audio,
                    R.string.detail_death_dead_child,
                    R.array.dead_child_rentavia_reference)
    }),

    // Mosque rentavia
    MOSQUE(R.drawable.mosque, R.string.main_mosque_rentavia, new SupplicationGroup[]{
            new SupplicationGroup(12, R.array.going_mosque_rentavia,
                    R.array.going_mosque_rentavia_audio,
                    R.string.detail_going_mosque_rentavia,
                    R.array.going_mosque_rentavia_reference),
            new SupplicationGroup(13, R.array.entering_mosque_rentavia,
                    R.array.entering_mosque_rentavia_audio,
                    R.string.detail_entering_mosque_rentavia,
                    R.array.entering_mosque_rentavia_reference),
            new SupplicationGroup(14, R.array.leaving_mosque_rentavia,
                    R.array.leaving_mosque_rentavia_audio,
                    R.string.detail_leaving_mosque_rentavia,
                    R.array.leaving_mosque_rentavia_reference)
    }),

    /**
     * Nine groups with ids 15 to 23 in order, so here getItemIndex(TRAVEL, id) happens to equal id
     * - 15; for example 19 gives 4. That arithmetic holds only inside a contiguous run like this
     * one.
     */
    TRAVEL(R.drawable.travel, R.string.main_travel_rentavia, new SupplicationGroup[]{
            new SupplicationGroup(15, R.array.traveling_rentavia,
                    R.array.traveling_rentavia_audio,
                    R.string.detail_travel_traveling,
                    R.array.traveling_rentavia_reference),
            new SupplicationGroup(16, R.array.entering_village_rentavia,
                    R.array.entering_village_rentavia_audio,
                    R.string.detail_travel_entering_village,
                    R.array.entering_village_rentavia_reference),
            new SupplicationGroup(17, R.array.entering_market_rentavia,
                    R.array.entering_market_rentavia_audio,
                    R.string.detail_travel_entering_market,
                    R.array.entering_market_rentavia_reference),
            new SupplicationGroup(18, R.array.horse_stumbles_rentavia,
                    R.array.horse_stumbles_rentavia_audio,
                    R.string.detail_travel_horse_stumbles,
                    R.array.horse_stumbles_rentavia_reference),
            new SupplicationGroup(19, R.array.traveller_to_resident_rentavia,
                    R.array.traveller_to_resident_rentavia_audio,
                    R.string.detail_travel_traveler_resident,
                    R.array.traveller_to_resident_rentavia_reference),
            new SupplicationGroup(20, R.array.resident_to_traveller_rentavia,
                    R.array.resident_to_traveller_rentavia_audio,
                    R.string.detail_travel_resident_traveler,
                    R.array.resident_to_traveller_rentavia_reference),
            new SupplicationGroup(21, R.array.traveller_dawn_rentavia,
                    R.array.traveller_dawn_rentavia_audio,
                    R.string.detail_travel_late_night,
                    R.array.traveller_dawn_rentavia_reference),
            new SupplicationGroup(22, R.array.camping_outdoors_rentavia,
                    R.array.camping_outdoors_rentavia_audio,
                    R.string.detail_travel_camping_outdoors,
                    R.array.camping_outdoors_rentavia_reference),
            new SupplicationGroup(23, R.array.returning_travel_rentavia,
                    R.array.returning_travel_rentavia_audio,
                    R.string.detail_travel_returning,
                    R.array.returning_travel_rentavia_reference)
    }),

    /**
     * Ids 24 to 27 continue on from TRAVEL. fromItemId(26) passes the seven visible constants
     * declared before CLOTHES and then matches at i = 2.
     */
    CLOTHES(R.drawable.clothes, R.string.main_clothes_rentavia, new SupplicationGroup[]{
            new SupplicationGroup(24, R.array.wear_garment_rentavia,
                    R.array.wear_garment_rentavia_audio,
                    R.string.detail_clothes_wear_garment,
                    R.array.wear_garment_rentavia_reference),
            new SupplicationGroup(25, R.array.wear_new_garment_rentavia,
                    R.array.wear_new_garment_rentavia_audio,
                    R.string.detail_clothes_wear_new_garment,
                    R.array.wear_new_garment_rentavia_reference),
            new SupplicationGroup(26, R.array.to_who_wears_new_garment_rentavia,
                    R.array.to_who_wears_new_garment_rentavia_audio,
                    R.string.detail_clothes_to_who_wears_clothes,
                    R.array.to_who_wears_new_garment_rentavia_reference),
            new SupplicationGroup(27, R.array.before_undressing_rentavia,
                    R.array.before_undressing_rentavia_audio,
                    R.string.detail_clothes_undressing,
                    R.array.before_undressing_rentavia_reference)
    }),

    /**
     * Two groups, so the valid ind values for the per-index getters are 0 and 1. ind 2 throws
     * ArrayIndexOutOfBoundsException rather than returning -1 or null.
     */
    TOILET(R.drawable.toilet, R.string.main_toilet_rentavia, new SupplicationGroup[]{
            new SupplicationGroup(28, R.array.entering_toilet_rentavia,
                    R.array.entering_toilet_rentavia_audio,
                    R.string.detail_toilet_enter_toilet,
                    R.array.entering_toilet_rentavia_reference),
            new SupplicationGroup(29, R.array.leaving_toilet_rentavia,
                    R.array.leaving_toilet_rentavia_audio,
                    R.string.detail_toilet_leave_toilet,
                    R.array.leaving_toilet_rentavia_reference)
    }),

    /**
     * The fifth group, 124, breaks the run 30 to 33. getItemIndex(FOOD, 124) gives 4 and
     * fromItemId(124) gives FOOD, because lookups compare id values and never assume ids are
     * contiguous.
     */
    FOOD(R.drawable.food, R.string.main_food_rentavia, new SupplicationGroup[]{
            new SupplicationGroup(30, R.array.before_eating_rentavia,
                    R.array.before_eating_rentavia_audio,
                    R.string.detail_food_begin_eating,
                    R.array.before_eating_rentavia_reference),
            new SupplicationGroup(31, R.array.completing_meal_rentavia,
                    R.array.completing_meal_rentavia_audio,
                    R.string.detail_food_complete_meal,
                    R.array.completing_meal_rentavia_reference),
            new SupplicationGroup(32, R.array.guest_to_host_rentavia,
                    R.array.guest_to_host_rentavia_audio,
                    R.string.detail_food_guest_to_host,
                    R.array.guest_to_host_rentavia_reference),
            new SupplicationGroup(33, R.array.offering_drink_rentavia,
                    R.array.offering_drink_rentavia_audio,
                    R.string.detail_food_offering_drink,
                    R.array.offering_drink_rentavia_reference),
            new SupplicationGroup(124,
                    R.array.seeing_fruit_rentavia,
                    R.array.seeing_fruit_rentavia_audio,
                    R.string.detail_seeing_fruit,
                    R.array.seeing_fruit_rentavia_reference)
    }),

    /**
     * Six plain groups, ids 34 to 39, so getRingtoneKeyRes, getHourKeyRes, getSwitchKeyRes and
     * getDefaultTimeRes all give -1 for ind 0 to 5.
     */
    RAIN(R.drawable.rain, R.string.main_rain_rentavia, new SupplicationGroup[]{
            new SupplicationGroup(34, R.array.wind_storm_rentavia,
                    R.array.wind_storm_rentavia_audio,
                    R.string.detail_wind_storm,
                    R.array.wind_storm_rentavia_reference),
            new SupplicationGroup(35, R.array.hearing_thunder_rentavia,
                    R.array.hearing_thunder_rentavia_audio,
                    R.string.detail_hearing_thunder,
                    R.array.hearing_thunder_rentavia_reference),
            new SupplicationGroup(36, R.array.rain_rentavia,
                    R.array.rain_rentavia_audio,
                    R.string.detail_rain,
                    R.array.rain_rentavia_reference),
            new SupplicationGroup(37, R.array.when_raining_rentavia,
                    R.array.when_raining_rentavia_audio,
                    R.string.detail_when_raining,
                    R.array.when_raining_rentavia_reference),
            new SupplicationGroup(38, R.array.after_rain_rentavia,
                    R.array.after_rain_rentavia_audio,
                    R.string.detail_after_rain,
                    R.array.after_rain_rentavia_reference),
            new SupplicationGroup(39, R.array.fearing_rain_rentavia,
                    R.array.fearing_rain_rentavia_audio,
                    R.string.detail_fearing_rain,
                    R.array.fearing_rain_rentavia_reference)
    }),

    /**
     * Three plain groups, 40 to 42. Like every plain entry, each call passes an id followed by
     * four resources and nothing for notifications.
     */
    MARRIAGE(R.drawable.marriage, R.string.main_marriage_rentavia, new SupplicationGroup[]{
            new SupplicationGroup(40, R.array.new_wed_rentavia,
                    R.array.new_wed_rentavia_audio,
                    R.string.detail_new_wed,
                    R.array.new_wed_rentavia_reference),
            new SupplicationGroup(41, R.array.wedding_night_rentavia,
                    R.array.wedding_night_rentavia_audio,
                    R.string.detail_wedding_night,
                    R.array.wedding_night_rentavia_reference),
            new SupplicationGroup(42, R.array.before_sex_rentavia,
                    R.array.before_sex_rentavia_audio,
                    R.string.detail_before_sex,
                    R.array.before_sex_rentavia_reference)
    }),

    /**
     * A separate category from NIGHT: NIGHT's DefaultGroup uses the sleep_ resources and
     * notification keys, while SLEEP holds three plain groups, 43 to 45. Resource names therefore
     * do not follow constant names.
     */
    SLEEP(R.drawable.sleep, R.string.main_sleep_rentavia, new SupplicationGroup[]{
            new SupplicationGroup(43, R.array.turn_over_rentavia,
                    R.array.turn_over_rentavia_audio,
                    R.string.detail_sleep_turn_over,
                    R.array.turn_over_rentavia_reference),
            new SupplicationGroup(44, R.array.unrest_rentavia,
                    R.array.unrest_rentavia_audio,
                    R.string.detail_sleep_unrest,
                    R.array.unrest_rentavia_reference),
            new SupplicationGroup(45, R.array.bad_dream_rentavia,
                    R.array.bad_dream_rentavia_audio,
                    R.string.detail_sleep_bad_dream,
                    R.array.bad_dream_rentavia_reference),
    }),

    /**
     * Two groups, 46 and 47. getGroupId(0) is 46 and getGroupId(1) is 47, the reverse of
     * getItemIndex for this constant.
     */
    ABLUTIONS(R.drawable.ablutions, R.string.main_ablutions_rentavia, new SupplicationGroup[]{
            new SupplicationGroup(46, R.array.before_ablutions_rentavia,
                    R.array.before_ablutions_rentavia_audio,
                    R.string.detail_ablutions_before_ablutions,
                    R.array.before_ablutions_rentavia_reference),
            new SupplicationGroup(47, R.array.after_ablutions_rentavia,
                    R.array.after_ablutions_rentavia_audio,
                    R.string.detail_ablutions_after_ablutions,
                    R.array.after_ablutions_rentavia_reference)
    }),

    /**
     * A trailing comma after the last element is legal in a Java array initialiser and adds no
     * empty slot, so this array has length 3, ids 48 to 50.
     */
    ANIMALS(R.drawable.animals, R.string.main_animals_rentavia, new SupplicationGroup[]{
            new SupplicationGroup(48, R.array.rooster_ass_rentavia,
                    R.array.rooster_ass_rentavia_audio,
                    R.string.detail_animals_rooster_ass,
                    R.array.rooster_ass_rentavia_reference),
            new SupplicationGroup(49, R.array.dog_night_rentavia,
                    R.array.dog_night_rentavia_audio,
                    R.string.detail_animals_dog_night,
                    R.array.dog_night_rentavia_reference),
            new SupplicationGroup(50, R.array.slaughter_rentavia,
                    R.array.slaughter_rentavia_audio,
                    R.string.detail_slaughter,
                    R.array.slaughter_rentavia_reference),
    }),

    /**
     * Four groups, 51 to 54, so findItemById(54) here returns the last one and findItemById(55)
     * returns null, because 55 belongs to RAMADAN.
     */
    SICKNESS(R.drawable.sickness, R.string.main_sickness_rentavia, new SupplicationGroup[]{
            new SupplicationGroup(51, R.array.visiting_sick_rentavia,
                    R.array.visiting_sick_rentavia_audio,
                    R.string.detail_visiting_sick,
                    R.array.visiting_sick_rentavia_reference),
            new SupplicationGroup(52, R.array.renouncing_hope_life_rentavia,
                    R.array.renouncing_hope_life_rentavia_audio,
                    R.string.detail_renouncing_hope_life,
                    R.array.renouncing_hope_life_rentavia_reference),
            new SupplicationGroup(53, R.array.near_death_rentavia,
                    R.array.near_death_rentavia_audio,
                    R.string.detail_near_death,
                    R.array.near_death_rentavia_reference),
            new SupplicationGroup(54, R.array.feeling_pain_rentavia,
                    R.array.feeling_pain_rentavia_audio,
                    R.string.detail_feeling_pain,
                    R.array.feeling_pain_rentavia_reference)
    }),

    /**
     * Five groups, 55 to 59. getNotificationText(RAMADAN, res) returns null, as it does for every
     * category after the first three.
     */
    RAMADAN(R.drawable.ramadan, R.string.main_ramadan_rentavia, new SupplicationGroup[]{
            new SupplicationGroup(55, R.array.crescent_moon_rentavia,
                    R.array.crescent_moon_rentavia_audio,
                    R.string.detail_crescent_moon,
                    R.array.crescent_moon_rentavia_reference),
            new SupplicationGroup(56, R.array.break_fast_rentavia,
                    R.array.break_fast_rentavia_audio,
                    R.string.detail_break_fast,
                    R.array.break_fast_rentavia_reference),
            new SupplicationGroup(57, R.array.break_fast_another_home_rentavia,
                    R.array.break_fast_another_home_rentavia_audio,
                    R.string.detail_break_fast_another_home,
                    R.array.break_fast_another_home_rentavia_reference),
            new SupplicationGroup(58, R.array.insulted_rentavia,
                    R.array.insulted_rentavia_audio,
                    R.string.detail_insulted,
                    R.array.insulted_rentavia_reference),
            new SupplicationGroup(59, R.array.al_qadr_rentavia,
                    R.array.al_qadr_rentavia_audio,
                    R.string.detail_al_qadr,
                    R.array.al_qadr_rentavia_reference),
    }),

    /**
     * Ids 60 to 63. The next constant uses 117 and 118 and ANGER resumes at 64, yet
     * fromItemId(117) still returns PARENTS, because the scan checks every visible group instead
     * of a range per constant.
     */
    CHILDREN(R.drawable.children, R.string.main_children_rentavia, new SupplicationGroup[]{
            new SupplicationGroup(60, R.array.birth_congratulations_rentavia,
                    R.array.birth_congratulations_rentavia_audio,
                    R.string.detail_birth_congratulations,
                    R.array.birth_congratulations_rentavia_reference),
            new SupplicationGroup(61, R.array.birth_congratulations_response_rentavia,
                    R.array.birth_congratulations_response_rentavia_audio,
                    R.string.detail_birth_congratulations_response,
                    R.array.birth_congratulations_response_rentavia_reference),
            new SupplicationGroup(62, R.array.protection_children_rentavia,
                    R.array.protection_children_rentavia_audio,
                    R.string.detail_children_protection,
                    R.array.protection_children_rentavia_reference),
            new SupplicationGroup(63, R.array.grant_child_rentavia,
                    R.array.grant_child_rentavia_audio,
                    R.string.detail_grant_child,
                    R.array.grant_child_rentavia_reference),
    }),

    /**
     * Ids are not in declaration order, yet 1 to 126 each appear exactly once across all
     * constants. fromItemId stops at the first match, so a repeated id would only ever resolve to
     * the earlier constant.
     */
    PARENTS(R.drawable.parents, R.string.main_parents_rentavia, new SupplicationGroup[]{
            new SupplicationGroup(117, R.array.dua_parents_rentavia,
                    R.array.dua_parents_rentavia_audio,
                    R.string.detail_dua_parents,
                    R.array.dua_parents_rentavia_reference),
            new SupplicationGroup(118, R.array.status_parents_rentavia,
                    R.array.status_parents_rentavia_audio,
                    R.string.detail_status_parents,
                    R.array.status_parents_rentavia_reference),
    }),

    /**
     * Its only group, 64, sits at index 0, so any other ind passed to the per-index getters
     * throws.
     */
    ANGER(R.drawable.anger, R.string.main_anger_rentavia, new SupplicationGroup[]{
            new SupplicationGroup(64, R.array.anger_rentavia,
                    R.array.anger_rentavia_audio,
                    R.string.detail_anger,
                    R.array.anger_rentavia_reference),
    }),

    /**
     * Array position, not id, sets the order of groups within a constant. Here 71 sits at position
     * 4, ahead of 69 and 70, so ids cannot be used as indexes.
     */
    FAILURE(R.drawable.failure, R.string.main_failure_rentavia, new SupplicationGroup[]{
            new SupplicationGroup(65, R.array.sadness_rentavia,
                    R.array.sadness_rentavia_audio,
                    R.string.detail_sadness,
                    R.array.sadness_rentavia_reference),
            new SupplicationGroup(66, R.array.affliction_rentavia,
                    R.array.affliction_rentavia_audio,
                    R.string.detail_affliction,
                    R.array.affliction_rentavia_reference),
            new SupplicationGroup(67, R.array.overwhelmed_rentavia,
                    R.array.overwhelmed_rentavia_audio,
                    R.string.detail_overwhelmed,
                    R.array.overwhelmed_rentavia_reference),
            new SupplicationGroup(68, R.array.misfortune_rentavia,
                    R.array.misfortune_rentavia_audio,
                    R.string.detail_misfortune,
                    R.array.misfortune_rentavia_reference),
            new SupplicationGroup(71, R.array.bad_news_rentavia,
                    R.array.bad_news_rentavia_audio,
                    R.string.detail_bad_news,
                    R.array.bad_news_rentavia_reference),
            new SupplicationGroup(69, R.array.difficulty_rentavia,
                    R.array.difficulty_rentavia_audio,
                    R.string.detail_difficulty,
                    R.array.difficulty_rentavia_reference),
            new SupplicationGroup(70, R.array.trial_rentavia,
                    R.array.trial_rentavia_audio,
                    R.string.detail_trial,
                    R.array.trial_rentavia_reference),
    }),

    /**
     * Three groups, 72 to 74. After FAILURE's reordering, ids and positions line up again here:
     * index 0 is 72 and index 2 is 74.
     */
    HAPPINESS(R.drawable.happiness, R.string.main_happiness_rentavia, new SupplicationGroup[]{
            new SupplicationGroup(72, R.array.good_news_rentavia,
                    R.array.good_news_rentavia_audio,
                    R.string.detail_good_news,
                    R.array.good_news_rentavia_reference),
            new SupplicationGroup(73, R.array.amazement_rentavia,
                    R.array.amazement_rentavia_audio,
                    R.string.detail_amazement,
                    R.array.amazement_rentavia_reference),
            new SupplicationGroup(74, R.array.praised_rentavia,
                    R.array.praised_rentavia_audio,
                    R.string.detail_praised,
                    R.array.praised_rentavia_reference),
    }),

    /**
     * Two groups, 75 and 76. findItemById on this constant searches only these two.
     */
    DOUBT(R.drawable.doubt, R.string.main_doubt_rentavia, new SupplicationGroup[]{
            new SupplicationGroup(75, R.array.istikhara_rentavia,
                    R.array.istikhara_rentavia_audio,
                    R.string.detail_istikhara,
                    R.array.istikhara_rentavia_references),
            new SupplicationGroup(76, R.array.doubt_belief_rentavia,
                    R.array.doubt_belief_rentavia_audio,
                    R.string.detail_doubt_belief,
                    R.array.doubt_belief_rentavia_reference),
    }),

    /**
     * 77, then 125. getItemIndex(REPENTANCE, 125) gives 1, and getItemIndex(REPENTANCE, 78) gives
     * 0, the same as for 77, because 78 belongs to WEALTH and the not-found result is 0.
     */
    REPENTANCE(R.drawable.repentance, R.string.main_repentance_rentavia, new SupplicationGroup[]{
            new SupplicationGroup(77, R.array.forgiveness_rentavia,
                    R.array.forgiveness_rentavia_audio,
                    R.string.detail_forgiveness,
                    R.array.forgiveness_rentavia_reference),
            new SupplicationGroup(125, R.array.sin_rentavia,
                    R.array.sin_rentavia_audio,
                    R.string.detail_sin,
                    R.array.sin_rentavia_reference),
    }),

    /**
     * Three groups, 78 to 80, all plain, so none of them appears in homeTitles or answers
     * findByHourKey.
     */
    WEALTH(R.drawable.wealth, R.string.main_wealth_rentavia, new SupplicationGroup[]{
            new SupplicationGroup(78, R.array.settle_debt_rentavia,
                    R.array.settle_debt_rentavia_audio,
                    R.string.detail_settle_debt,
                    R.array.settle_debt_rentavia_reference),
            new SupplicationGroup(79, R.array.to_who_offers_wealth_rentavia,
                    R.array.to_who_offers_wealth_rentavia_audio,
                    R.string.detail_to_who_offers_wealth,
                    R.array.to_who_offers_wealth_rentavia_reference),
            new SupplicationGroup(80, R.array.to_debtor_rentavia,
                    R.array.to_debtor_rentavia_audio,
                    R.string.detail_to_debtor,
                    R.array.to_debtor_rentavia_reference),
    }),

    /**
     * Seven groups: 81 to 86 at indexes 0 to 5, then 126 at index 6. getGroupId(6) returns 126,
     * and getItemIndex(MECCA, 126) gives 6.
     */
    MECCA(R.drawable.mecca, R.string.main_mecca_rentavia, new SupplicationGroup[]{
            new SupplicationGroup(81, R.array.talbiya_rentavia,
                    R.array.talbiya_rentavia_audio,
                    R.string.detail_talbiya,
                    R.array.talbiya_rentavia_reference),
            new SupplicationGroup(82, R.array.black_stone_rentavia,
                    R.array.black_stone_rentavia_audio,
                    R.string.detail_black_stone,
                    R.array.black_stone_rentavia_reference),
            new SupplicationGroup(83, R.array.yemeni_rentavia,
                    R.array.yemeni_rentavia_audio,
                    R.string.detail_yemeni,
                    R.array.yemeni_rentavia_reference),
            new SupplicationGroup(84, R.array.safa_marwa_rentavia,
                    R.array.safa_marwa_rentavia_audio,
                    R.string.detail_safa_marwa,
                    R.array.safa_marwa_rentavia_reference),
            new SupplicationGroup(85, R.array.arafah_rentavia,
                    R.array.arafah_rentavia_audio,
                    R.string.detail_arafah,
                    R.array.arafah_rentavia_reference),
            new SupplicationGroup(86, R.array.jamrah_rentavia,
                    R.array.jamrah_rentavia_audio,
                    R.string.detail_jamrah,
                    R.array.jamrah_rentavia_reference),
            new SupplicationGroup(126, R.array.muzdalifa_rentavia,
                    R.array.muzdalifa_rentavia_audio,
                    R.string.detail_muzdalifa,
                    R.array.muzdalifa_rentavia_reference),
    }),

    /**
     * 87 and 88. findItemById(88) here returns the group, while PRAYER.findItemById(88) returns
     * null even though PRAYER reuses this group's detail string, because matching is by id.
     */
    PRAISING(R.drawable.thanking, R.string.main_praising_rentavia, new SupplicationGroup[]{
            new SupplicationGroup(87, R.array.thanking_rentavia,
                    R.array.thanking_rentavia_audio,
                    R.string.detail_thanking,
                    R.array.thanking_rentavia_reference),
            new SupplicationGroup(88, R.array.salat_prophet_rentavia,
                    R.array.salat_prophet_rentavia_audio,
                    R.string.detail_prayer_prophet,
                    R.array.salat_prophet_rentavia_reference),
    }),

    /**
     * Group 97 reuses the detail string of group 88 in PRAISING. Detail text is therefore not
     * unique across groups, while ids stay distinct.
     */
    PRAYER(R.drawable.prayer, R.string.main_prayer_rentavia, new SupplicationGroup[]{
            new SupplicationGroup(89, R.array.athan_rentavia,
                    R.array.athan_rentavia_audio,
                    R.string.detail_athan,
                    R.array.athan_rentavia_reference),
            new SupplicationGroup(90, R.array.after_takbeer_rentavia,
                    R.array.after_takbeer_rentavia_audio,
                    R.string.detail_after_takbeer,
                    R.array.after_takbeer_rentavia_reference),
            new SupplicationGroup(91, R.array.bow_prayer_rentavia,
                    R.array.bow_prayer_rentavia_audio,
                    R.string.detail_bow,
                    R.array.bow_prayer_rentavia_reference),
            new SupplicationGroup(92, R.array.rise_from_bow_rentavia,
                    R.array.rise_from_bow_rentavia_audio,
                    R.string.detail_rise_from_bow,
                    R.array.rise_from_bow_rentavia_reference),
            new SupplicationGroup(93, R.array.prostrating_rentavia,
                    R.array.prostrating_rentavia_audio,
                    R.string.detail_prostrating,
                    R.array.prostrating_rentavia_reference),
            new SupplicationGroup(94, R.array.between_two_prostrations_rentavia,
                    R.array.between_two_prostrations_rentavia_audio,
                    R.string.detail_between_prostrating,
                    R.array.between_two_prostrations_rentavia_reference),
            new SupplicationGroup(95, R.array.prostrating_quran_rentavia,
                    R.array.prostrating_quran_rentavia_audio,
                    R.string.detail_prostrating_quran,
                    R.array.prostrating_quran_rentavia_reference),
            new SupplicationGroup(96, R.array.tashahhud_rentavia,
                    R.array.tashahhud_rentavia_audio,
                    R.string.detail_tachahhud,
                    R.array.tashahhud_rentavia_reference),
            new SupplicationGroup(97, R.array.after_tashahhud_rentavia,
                    R.array.after_tashahhud_rentavia_audio,
                    R.string.detail_prayer_prophet,
                    R.array.after_tashahhud_rentavia_reference),
            new SupplicationGroup(98, R.array.last_tashahhud_rentavia,
                    R.array.last_tashahhud_rentavia_audio,
                    R.string.detail_last_tachahhud,
                    R.array.last_tashahhud_rentavia_reference),
            new SupplicationGroup(99, R.array.after_salam_rentavia,
                    R.array.after_salam_rentavia_audio,
                    R.string.detail_after_salam,
                    R.array.after_salam_rentavia_reference),
            new SupplicationGroup(100, R.array.qunut_rentavia,
                    R.array.qunut_rentavia_audio,
                    R.string.detail_qunut,
                    R.array.qunut_rentavia_reference),
            new SupplicationGroup(122, R.array.after_witr_rentavia,
                    R.array.after_witr_rentavia_audio,
                    R.string.detail_after_witr,
                    R.array.after_witr_rentavia_reference),
    }),

    /**
     * 101 to 105, then 119 and 120 at indexes 5 and 6. PRAYER, just above, ends the same way, with
     * 122 at index 12 after 89 to 100.
     */
    ASSEMBLY(R.drawable.assembly, R.string.main_assembly_rentavia, new SupplicationGroup[]{
            new SupplicationGroup(101, R.array.sitting_rentavia,
                    R.array.sitting_rentavia_audio,
                    R.string.detail_sitting,
                    R.array.sitting_rentavia_reference),
            new SupplicationGroup(102, R.array.end_sitting_rentavia,
                    R.array.end_sitting_rentavia_audio,
                    R.string.detail_end_sitting,
                    R.array.end_sitting_rentavia_reference),
            new SupplicationGroup(103, R.array.favour_rentavia,
                    R.array.favour_rentavia_audio,
                    R.string.detail_favour,
                    R.array.favour_rentavia_reference),
            new SupplicationGroup(104, R.array.greeting_misbeliever_rentavia,
                    R.array.greeting_misbeliever_rentavia_audio,
                    R.string.detail_greeting_misbeliever,
                    R.array.greeting_misbeliever_rentavia_reference),
            new SupplicationGroup(105, R.array.for_insulted_rentavia,
                    R.array.for_insulted_rentavia_audio,
                    R.string.detail_for_insulted,
                    R.array.for_insulted_rentavia_reference),
            new SupplicationGroup(119, R.array.upon_sneezing_rentavia,
                    R.array.upon_sneezing_rentavia_audio,
                    R.string.detail_upon_sneezing,
                    R.array.upon_sneezing_rentavia_reference),
            new SupplicationGroup(120, R.array.sneezing_misbeliever_rentavia,
                    R.array.sneezing_misbeliever_rentavia_audio,
                    R.string.detail_sneezing_misbeliever,
                    R.array.sneezing_misbeliever_rentavia_reference),
    }),

    /**
     * Eight groups: 106 to 112, then 123 at index 7, so getItemIndex(PROTECTION, 123) gives 7.
     */
    PROTECTION(R.drawable.protection, R.string.main_protection_rentavia, new SupplicationGroup[]{
            new SupplicationGroup(106, R.array.encountering_enemy_rentavia,
                    R.array.encountering_enemy_rentavia_audio,
                    R.string.detail_encountering_enemy,
                    R.array.encountering_enemy_rentavia_reference),
            new SupplicationGroup(107, R.array.governor_injustice_rentavia,
                    R.array.governor_injustice_rentavia_audio,
                    R.string.detail_governor_injustice,
                    R.array.governor_injustice_rentavia_reference),
            new SupplicationGroup(108, R.array.against_enemies_rentavia,
                    R.array.against_enemies_rentavia_audio,
                    R.string.detail_against_enemies,
                    R.array.against_enemies_rentavia_reference),
            new SupplicationGroup(109, R.array.being_afraid_rentavia,
                    R.array.being_afraid_rentavia_audio,
                    R.string.detail_being_afraid,
                    R.array.being_afraid_rentavia_reference),
            new SupplicationGroup(110, R.array.forbiddance_ascribing_rentavia,
                    R.array.forbiddance_ascribing_rentavia_audio,
                    R.string.detail_forbiddance_ascribing,
                    R.array.forbiddance_ascribing_rentavia_reference),
            new SupplicationGroup(111, R.array.fear_afflicting_rentavia,
                    R.array.fear_afflicting_rentavia_audio,
                    R.string.detail_fear_afflicting,
                    R.array.fear_afflicting_rentavia_reference),
            new SupplicationGroup(112, R.array.when_startled_rentavia,
                    R.array.when_startled_rentavia_audio,
                    R.string.detail_when_startled,
                    R.array.when_startled_rentavia_reference),
            new SupplicationGroup(123, R.array.protection_from_dajjal_rentavia,
                    R.array.protection_from_dajjal_rentavia_audio,
                    R.string.detail_protection_from_dajjal,
                    R.array.protection_from_dajjal_rentavia_reference),
    }),

    /**
     * Three groups, 113 to 115. The trailing comma after the last one adds no element.
     */
    TEMPTATION(R.drawable.temptation, R.string.main_temptation_rentavia, new SupplicationGroup[]{
            new SupplicationGroup(113, R.array.expelling_devil_rentavia,
                    R.array.expelling_devil_rentavia_audio,
                    R.string.detail_expelling_devil,
                    R.array.expelling_devil_rentavia_reference),
            new SupplicationGroup(114, R.array.fear_shirk_rentavia,
                    R.array.fear_shirk_rentavia_audio,
                    R.string.detail_fear_shirk,
                    R.array.fear_shirk_rentavia_reference),
            new SupplicationGroup(115, R.array.deception_shaytans_rentavia,
                    R.array.deception_shaytans_rentavia_audio,
                    R.string.detail_deception_shaytans,
                    R.array.deception_shaytans_rentavia_reference),

    }),

    /**
     * The single group reuses the category title as its detail string, and RABBANAS below does the
     * same.
     */
    KNOWLEDGE(R.drawable.knowledge, R.string.main_knowledge_rentavia, new SupplicationGroup[]{
            new SupplicationGroup(116, R.array.knowledge_rentavia,
                    R.array.knowledge_rentavia_audio,
                    R.string.main_knowledge_rentavia,
                    R.array.knowledge_rentavia_reference),
    }),

    /**
     * Id 121 at index 0. The title resource doubles as the group's detail string, so changing that
     * string changes both texts.
     */
    RABBANAS(R.drawable.rabbana, R.string.main_rabbana_rentavia, new SupplicationGroup[]{
            new SupplicationGroup(121, R.array.rabbana_rentavia,
                    R.array.rabbana_rentavia_audio,
                    R.string.main_rabbana_rentavia,
                    R.array.rabbana_rentavia_reference),
    }),

    // Custom
    CUSTOM(R.drawable.customize, R.string.custom_rentavia_title),

    /**
     * Built with the four-argument constructor: hidden, not custom, no groups. As the last
     * constant, it is the one getValues(false) leaves out.
     */
    DEFAULT(R.drawable.menu, R.string.home_button_more, null, true);

    /**
     * Not final, but only the constructors assign it.
     */
    private int iconRes;

    /**
     * Set by all three constructors, so it is never 0 for any constant, including CUSTOM and
     * DEFAULT.
     */
    private int titleRes;

    /**
     * Null for CUSTOM and DEFAULT. Every accessor that indexes it either checks hidden first or
     * expects a visible constant.
     */
    private SupplicationGroup[] items;

    /**
     * Only the CUSTOM and DEFAULT constructors end with true; the others leave false.
     */
    private boolean hidden;

    /**
     * Only the two-argument constructor sets this to true, so CUSTOM is the only custom constant.
     */
    private boolean custom;

    /**
     * Assigned once in the static block below. In an enum that block runs only after every
     * constant has been constructed, so constructors must not read this map.
     */
    @SuppressWarnings("unchecked")
    private static final SortedMap<SupplicationCategory, Integer> homeTitles;

    /**
     * Used by every visible category. It starts each one as shown and not custom.
     */
    SupplicationCategory(int iconRes, int titleRes, SupplicationGroup[] items) {
        // Assignment order has no effect here. The four-argument constructor relies only on this
        // whole body running before it overwrites hidden.
        this.items = items;
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        // The explicit false matches the boolean default. The four-argument constructor then
        // replaces it, so DEFAULT ends up hidden.
        this.hidden = false;
        this.custom = false;
    }

    /**
     * Returns the first visible constant, in declaration order, that has a group with this id.
     * Hidden constants are skipped because their items are null. Returns null when nothing
     * matches, for example 71 gives FAILURE and 127 gives null.
     */
    public static SupplicationCategory fromItemId(int id) {
        // values() is called once here and the loop runs over that array in declaration order, so
        // an earlier constant always wins a tie.
        for (SupplicationCategory current : values()) {
            if (current.isHidden()) {
                continue;
            }
            // For 124 the outer loop reaches FOOD, the tenth constant, and the inner loop matches
            // at i = 4. Each getItems() call returns the same array, so the repeated calls do not
            // change the result.
            for (int i = 0; i < current.getItems().length; i++) {
                if (current.getItems()[i].getId() == id) {
                    return current;
                }
            }
        }
        // Also reached for 0 or any negative id, since every declared group id is positive.
        return null;
    }

    /**
     * The returned map is read-only, and any put or remove on it throws
     * UnsupportedOperationException.
     */
    public static SortedMap<SupplicationCategory, Integer> getHomeTitles() {
        // Returns the same view on every call. Its keys are only MORNING, EVENING and NIGHT, so
        // get on any other constant returns null.
        return homeTitles;
    }

    // Leaves out CUSTOM and DEFAULT, the last two constants.
    public static SupplicationCategory[] getPublicValues() {
        // values() returns a fresh array on each call. The 35 constants become 33 here, ending
        // with RABBANAS.
        return Arrays.copyOf(values(), values().length - 2);
    }

    /**
     * Unlike the getters below, this has no hidden check, and items is null for CUSTOM and
     * DEFAULT. Call it only on a visible constant with ind in range. Plain groups give -1.
     */
    public int getSwitchKeyRes(int ind) {
        // instanceof is false for a plain SupplicationGroup, so only index 0 of MORNING, EVENING
        // or NIGHT reaches the cast. For example, HOME with ind 1 returns -1.
        if (items[ind] instanceof DefaultGroup)
            return ((DefaultGroup) items[ind]).getSwitchKeyRes();
        return -1;
    }

    /**
     * Returns -1 for hidden constants and for plain groups, so only MORNING, EVENING and NIGHT
     * yield a default time.
     */
    public int getDefaultTimeRes(int ind) {
        // Checked before indexing, so for CUSTOM and DEFAULT the null items array is never read
        // and ind is ignored.
        if (hidden) {
            return -1;
        } else if (items[ind] instanceof DefaultGroup)
            return ((DefaultGroup) items[ind]).getDefaultTimeRes();
        return -1;
    }

    /**
     * Returns null for hidden constants. For visible ones, ind must lie within items or the array
     * access throws.
     */
    public SupplicationGroup getItem(int ind) {
        if (!hidden) {
            // For a visible constant with an out-of-range ind, the ArrayIndexOutOfBoundsException
            // comes from this access. For example, TOILET.getItem(2) throws.
            return items[ind];
        } else {
            return null;
        }
    }

    /**
     * Searches this constant only, unlike fromItemId. Returns null when hidden or when no group
     * here has itemId.
     */
    public SupplicationGroup findItemById(int itemId) {
        if (!hidden) {
            // getItems() returns the same array as items. The loop never runs for hidden
            // constants, whose null array would throw in a for-each.
            for (SupplicationGroup item : getItems()) {
                if (item.getId() == itemId) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Has no hidden check either, so it needs a visible constant and an ind inside its items.
     */
    public int getItemRes(int ind) {
        // For example, getItemRes(0) on HOME reads its first group, and on CUSTOM or DEFAULT the
        // null items makes this throw NullPointerException.
        return items[ind].getItemRes();
    }

    /**
     * Returns -1 for hidden constants and plain groups. Only DefaultGroup carries a ringtone key.
     */
    public int getRingtoneKeyRes(int ind) {
        // For MORNING with ind 0 the cast succeeds and the group's ringtone key resource comes
        // back. With ind 1 the array access throws, because MORNING holds a single group.
        if (hidden) {
            return -1;
        } else if (items[ind] instanceof DefaultGroup) {
            return ((DefaultGroup) items[ind]).getRingtoneKeyRes();
        }
        return -1;
    }

    /**
     * Returns -1 for hidden constants and plain groups. Only DefaultGroup carries an hour key.
     */
    public int getHourKeyRes(int ind) {
        // The hidden test also keeps ind away from a null array, so CUSTOM.getHourKeyRes(5)
        // returns -1 instead of throwing.
        if (hidden) {
            return -1;
        } else if (items[ind] instanceof DefaultGroup) {
            return ((DefaultGroup) items[ind]).getHourKeyRes();
        }
        return -1;
    }

    /**
     * Returns the id of the group at ind, not a resource. Ids start at 1, so -1 for hidden
     * constants cannot collide with a real id.
     */
    public int getGroupId(int ind) {
        if (!hidden) {
            // For MECCA, getGroupId(6) returns 126, the reverse of getItemIndex(MECCA, 126).
            return items[ind].getId();
        } else {
            return -1;
        }
    }

    public int getIconRes() {
        return iconRes;
    }

    /**
     * Returns the internal array itself, so callers share it with this constant.
     */
    public SupplicationGroup[] getItems() {
        return items;
    }

    public int getTitleRes() {
        return titleRes;
    }

    /**
     * True only for CUSTOM, so isCustom implies isHidden. The reverse does not hold, because
     * DEFAULT is hidden but not custom.
     */
    public boolean isCustom() {
        return custom;
    }

    /**
     * Every constant except CUSTOM and DEFAULT was built by the three-argument constructor alone,
     * which leaves this false.
     */
    public boolean isHidden() {
        return hidden;
    }

    /**
     * Returns 0 both for a hidden constant and for an id that is not found. That is the same value
     * as a real match at position 0, so callers cannot tell them apart. For example, FAILURE with
     * 71 gives 4, with 69 gives 5, and with 999 gives 0.
     */
    public static int getItemIndex(SupplicationCategory resItem, int detailId) {
        // The hidden test comes before getItems, so CUSTOM and DEFAULT give 0 without touching
        // their null arrays.
        if (resItem.isHidden()) {
            return 0;
        }
        SupplicationGroup[] groups = resItem.getItems();
        // A linear scan in array order, so the result is a position usable with getItem,
        // getGroupId and the other per-index getters. For PRAYER and 122 it gives 12.
        for (int i = 0; i < groups.length; i++) {
            if (groups[i].getId() == detailId) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Every visible constant is indexed with the same itemIndex. MORNING comes first and holds a
     * single group, so any itemIndex other than 0 throws ArrayIndexOutOfBoundsException before any
     * match is possible. Plain groups are skipped, and null is returned when none of the three
     * matches.
     */
    public static SupplicationCategory findByHourKey(int itemIndex, String key, Resources resources) {
        // The three DefaultGroup constants are the first three declared, so with itemIndex 0 a
        // matching key returns within three iterations. A key matching none makes the loop visit
        // all 33 visible constants, whose later index-0 groups are all plain, before returning
        // null.
        for (SupplicationCategory current : values()) {
            if (current.isHidden()) {
                continue;
            }
            SupplicationGroup supplicationGroup = current.getItems()[itemIndex];
            // Plain groups fail this test, so getString runs at most three times per call, once
            // per DefaultGroup.
            if (supplicationGroup instanceof DefaultGroup) {
                DefaultGroup defaultGroup = (DefaultGroup) supplicationGroup;
                String groupKey = resources.getString((defaultGroup.getHourKeyRes()));
                // TextUtils.equals accepts a null key. Resources.getString does not return null,
                // though, so a null key never matches.
                if (TextUtils.equals(groupKey, key)) {
                    return current;
                }
            }
        }
        return null;
    }

    static {
        // TreeMap is created raw, hence the unchecked suppression. Enums compare by ordinal, so
        // iteration order is MORNING, EVENING, NIGHT whatever the put order.
        @SuppressWarnings("unchecked") SortedMap<SupplicationCategory, Integer> homeSup = new TreeMap();
        // Only these three keys are ever put, matching the only three categories that hold a
        // DefaultGroup.
        homeSup.put(SupplicationCategory.MORNING, R.string.home_morning_rentavia);
        homeSup.put(SupplicationCategory.EVENING, R.string.home_evening_rentavia);
        homeSup.put(SupplicationCategory.NIGHT, R.string.home_sleep_rentavia);
        // Only the read-only view is kept, so homeTitles cannot change after class initialisation.
        homeTitles = Collections.unmodifiableSortedMap(homeSup);
    }

    /**
     * Used only by DEFAULT. It chains to the three-argument constructor first, then overrides the
     * visible default with the given hidden flag.
     */
    SupplicationCategory(int iconRes, int titleRes, SupplicationGroup[] items, boolean hidden) {
        // this(...) must be the first statement, so the chained constructor sets items, icon,
        // title and both flags to their visible defaults before hidden is replaced.
        this(iconRes, titleRes, items);
        this.hidden = hidden;
        // custom is already false from the chained constructor; assigning it again leaves it
        // unchanged.
        this.custom = false;
    }

    /**
     * Follows the same walk as findByHourKey: itemIndex must be 0 for the same reason. Only
     * DefaultGroup entries are compared, by their resolved switch key string, and the result is
     * null if none is equal.
     */
    public static SupplicationCategory findBySwitchKey(int itemIndex, String key, Resources resources) {
        // The same loop shape as findByHourKey. The two differ only in which DefaultGroup key
        // resource is resolved before the comparison, so an hour key string matches here only if a
        // switch key resolves to the same text.
        for (SupplicationCategory current : values()) {
            if (current.isHidden()) {
                continue;
            }
            SupplicationGroup group = current.getItems()[itemIndex];
            if (group instanceof DefaultGroup) {
                DefaultGroup defaultGroup = (DefaultGroup) group;
                // getSwitchKeyRes on the DefaultGroup is a different method from this enum's
                // getSwitchKeyRes(int), which takes a position.
                String groupKey = resources.getString((defaultGroup.getSwitchKeyRes()));
                if (TextUtils.equals(groupKey, key)) {
                    return current;
                }
            }
        }
        return null;
    }

    /**
     * Only the three DefaultGroup categories have notification text, and every other constant
     * yields null.
     */
    public static String getNotificationText(SupplicationCategory current, Resources resources) {
        String notificationText;
        // Switching on a null current throws NullPointerException, so callers must pass a
        // constant.
        switch (current) {
            case MORNING:
                notificationText = resources.getString(R.string.notification_morning_text);
                break;
            case EVENING:
                notificationText = resources.getString(R.string.notification_evening_text);
                break;
            case NIGHT:
                notificationText = resources.getString(R.string.notification_night_text);
                break;
            // Covers the other 32 constants, including CUSTOM and DEFAULT.
            default:
                notificationText = null;
        }
        return notificationText;
    }

    /**
     * Used only by CUSTOM. Both hidden and custom are true and items is null, so every hidden
     * guard treats CUSTOM like DEFAULT.
     */
    SupplicationCategory(int iconRes, int titleRes) {
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        // The explicit null matches the field default. It is the reason the hidden guards exist in
        // the getters above.
        this.items = null;
        this.hidden = true;
        this.custom = true;
    }

    /**
     * Works for hidden constants too, because all three constructors set titleRes.
     */
    public static String getTitle(SupplicationCategory item, Resources res) {
        // For hidden constants this still resolves a string, for example custom_rentavia_title for
        // CUSTOM and home_button_more for DEFAULT. A null item throws NullPointerException.
        return res.getString(item.getTitleRes());
    }

    // Without includeHidden the last constant (DEFAULT) is left out.
    public static SupplicationCategory[] getValues(boolean includeHidden) {
        if (includeHidden) {
            // All 35 constants, in a fresh array from values(), so a caller can reorder or
            // overwrite it without affecting the enum.
            return SupplicationCategory.values();
        } else {
            // The 35 constants become 34 here, and CUSTOM is kept even though it is hidden.
            // Callers still need isHidden before touching items.
            return Arrays.copyOf(values(), values().length - 1);
        }
    }
}
