package com.valsafen.android.core.player.drm

import java.util.UUID

/** PlayReady's DRM system id. */
val playReadyUuid: UUID = UUID.fromString("9a04f079-9840-4286-ab92-e65be0885f95")
