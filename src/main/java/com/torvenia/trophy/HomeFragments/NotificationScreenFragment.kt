/*
 * Holds top-level shared state: the notifications list that NotificationCellItem.bind indexes by
 * position, plus navigation and preferences handles.
 */
package com.torvenia.trophy.HomeFragments

import android.content.SharedPreferences

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torvenia.trophy.Models.NotificationObjectModel

lateinit var bottomNavigation: BottomNavigationView

var mEditor: SharedPreferences.Editor? = null

var notificationsArray = arrayListOf<NotificationObjectModel>()
