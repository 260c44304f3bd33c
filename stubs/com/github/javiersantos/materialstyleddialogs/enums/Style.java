// Stand-in for MaterialStyledDialogs' header styles: what the coloured header of a
// MaterialStyledDialog holds (stubs/).
package com.github.javiersantos.materialstyleddialogs.enums;

public enum Style {
    /** The header holds the icon; the title is shown below it. */
    HEADER_WITH_ICON,
    /** The header holds the title. */
    HEADER_WITH_TITLE
}
