package cn.veldera.ctrl

// Always 600, whatever value is passed in
internal val HorizontalEnterDuration: (Int) -> Int = { 600 }
