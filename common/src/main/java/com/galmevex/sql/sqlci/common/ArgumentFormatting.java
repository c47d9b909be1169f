package com.galmevex.sql.sqlci.common;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Class used to format command-line arguments
 */
public class ArgumentFormatting {

    /**
     * Appends a parameter and its value to a List of arguments
     *
     * @param args  The list of arguments to append to
     * @param name  The name of the parameter
     * @param value The value of the parameter
     */
    public static void addParameter(List<String> args, String name, String value) {
        // value must not be null, since startsWith is called on it. The name gets one leading
        // dash, so "packageId" is added as "-packageId".
        args.add(String.format("-%s", name));

        // A value that starts with a dash gets a leading comma so that
        // it is not taken for a parameter name
        if (value.startsWith("-")) {
            // For example, a value of "-x" is passed on as ",-x".
            value = "," + value;
        }

        args.add(value);
    }

    /**
     * Appends a parameter and its value to a List of arguments if the value
     *  is not empty
     *
     * @param args  The list of arguments to append to
     * @param name  The name of the parameter
     * @param value The value of the parameter
     */
    public static void addOptionalParameter(List<String> args, String name, String value) {
        // Null and "" both leave out the name and the value, so no dangling flag is added.
        if(StringUtils.isNotEmpty(value)) {
            addParameter(args, name, value);
        }
    }

    /**
     * Appends a switch to a List of arguments
     *
     * @param args The List of arguments to append to
     * @param name The name of the switch to add
     */
    public static void addSwitch(List<String> args, String name) {
        args.add(String.format("-%s", name));
    }
}
