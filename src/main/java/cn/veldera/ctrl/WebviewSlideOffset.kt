package cn.veldera.ctrl

// Always 600, whatever value is passed in
internal val WebviewSlideOffset: (Int) -> Int = { 600 }
