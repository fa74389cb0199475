// Stand-in for UwMediaPicker (not served by the registries here): a picked file and its kind.
package com.anilokcun.uwmediapicker.model

enum class UwMediaPickerMediaType { IMAGE, VIDEO }

class UwMediaPickerMediaModel(val mediaPath: String, val mediaType: UwMediaPickerMediaType)
