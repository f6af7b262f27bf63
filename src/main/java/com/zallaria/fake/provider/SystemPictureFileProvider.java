/*
 * A FileProvider subclass that adds no behavior of its own.
 */
package com.zallaria.fake.provider;

import androidx.core.content.FileProvider;

public final class SystemPictureFileProvider extends FileProvider {}
