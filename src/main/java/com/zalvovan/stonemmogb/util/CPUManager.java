package com.zalvovan.stonemmogb.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Pattern;

/**
 * One CPU core of this device, read from /sys/devices/system/cpu.
 */
public class CPUManager {
    private static final String CPU_DIR = "/sys/devices/system/cpu";
    /**
     * Matches cpu0 or cpu12, but not cpufreq or cpuidle, which sit in the same folder.
     */
    private static final Pattern CORE_DIR = Pattern.compile("cpu[0-9]+");

    private final int core;

    public CPUManager(int core) {
        // The core index isn't checked; a core with no folder reads as 0.
        this.core = core;
    }

    /**
     * @return the number of cpuN folders, or 0 when they can't be listed
     */
    public static int getNumCores() {
        File[] cores = new File(CPU_DIR).listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory() && CORE_DIR.matcher(file.getName()).matches();
            }
        });
        // listFiles returns null when the folder can't be read.
        return cores == null ? 0 : cores.length;
    }

    /**
     * @return this core's maximum frequency in kHz, or 0 when it can't be read
     */
    public int getMaxCpuFreq() {
        String path = CPU_DIR + "/cpu" + core + "/cpufreq/cpuinfo_max_freq";
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line = reader.readLine();
            // The file holds one number in kHz, e.g. "1804800" is 1.8 GHz; an empty file gives 0.
            return line == null ? 0 : Integer.parseInt(line.trim());
        } catch (IOException | NumberFormatException e) {
            return 0;
        }
    }
}
