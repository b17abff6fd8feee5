/*
 * Each alias is the same type as its target, so the two names are interchangeable with no cast.
 * Two pairs point at one class: DeviceController and AppController both name DeviceCommander, and
 * MyAccountManager and DialogHelper both name Account.
 */
package com.dalratix.av.musiccastcontroller.activity

// Names MainActivity's code uses for classes the app has under other names.

typealias AnalyticsTracker = app.analytics2.AnalyticsHelper
typealias ConnectFragment = app.setup.DeviceSetupFragment
typealias MainTabHostFragment = app.nowplaying.TabHostFragment
typealias VolumeKeyFragment = app.nowplaying.NowPlayingFragment
typealias BaseFragment = app.base.OverlayFragment
typealias DeviceController = app.rooms.DeviceCommander
typealias AppController = app.rooms.DeviceCommander
typealias MyAccountManager = app.rooms.Account
typealias DialogHelper = app.rooms.Account
typealias DisklavierController = app.rooms.ServerConnection
typealias ZoneController = app.discovery.DeviceDiscoveryManager
typealias AppSettingsFragment = app.ui.AppSettingsDialogFragment
typealias InAppReviewManager = app.rooms.ContextHolder
typealias DabStateNowPlaying = app.ui.RebootDialogFragment
typealias UserRegistrationGlobalFragment = app.ui.RegistrationPromptFragment
typealias RoomSettingFragment = app.ui.RoomSettingsFragment
typealias FwUpdateFragment = firmwareupdate.FirmwareUpdateDialog
/**
 * Being internal, this alias can be used only inside its own module.
 */
internal typealias PresetPagerFragment = app.listeners.FavoritesParentFragment
typealias RootInsetsListener = app.settings.WindowInsetsListener
