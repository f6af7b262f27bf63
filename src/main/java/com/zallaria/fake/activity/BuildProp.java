/*
 * Loads the build.prop file under the system root directory into a Properties table once per
 * instance and answers lookups from it; instances come only from the shared factory, whose create
 * re-reads the file on every call.
 */
package com.zallaria.fake.activity;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 读取系统 build.prop 中的属性。
 */
public final class BuildProp {

    private final Properties props = new Properties();

    private BuildProp() throws IOException {
        final File file = new File(Environment.getRootDirectory(), "build.prop");
        try (final InputStream ins = new FileInputStream(file)) {
            props.load(ins);
        }
    }

    public String get(final String name, final String defValue) {
        // Keys absent from the file yield defValue.
        return props.getProperty(name, defValue);
    }

    public static final class Factory {

        private Factory() {
        }

        public BuildProp create() throws IOException {
            return new BuildProp();
        }
    }

    public static final Factory factory = new Factory();
}
