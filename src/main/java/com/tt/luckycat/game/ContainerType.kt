/*
 * Names the two renderers a page can run in.
 */
package com.tt.luckycat.game

/**
 * What renders a page: a WebView (H5) or Lynx. Reported as "container_type" in the page's common
 * params.
 */
enum class ContainerType {
    H5,
    LYNX
}
