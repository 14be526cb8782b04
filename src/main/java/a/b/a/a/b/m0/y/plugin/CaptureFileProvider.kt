package a.b.a.a.b.m0.y.plugin

import androidx.core.content.FileProvider

/** The lounge's file provider (authority `<package>.navergame.provider`): the camera's photo file of a page's file input. */
class CaptureFileProvider : FileProvider()
