/*
 * Record that ties a preview format and a color format to a converter class, all held in public
 * mutable fields.
 */
package com.obvilix.robot.video.codec.avc;

class ConvertItem {
    public Integer previewFormat;
    public Integer colorFormat;
    public Class<?> converter;

    public ConvertItem(Integer previewFormat, Integer colorFormat, Class<?> converter)
    {
        this.previewFormat = previewFormat;
        this.colorFormat = colorFormat;
        this.converter = converter;
    }
}
