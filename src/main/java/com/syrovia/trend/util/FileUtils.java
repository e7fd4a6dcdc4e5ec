/*
 * Static helpers that read a file as a list of lines or as one string, and write a string to a
 * file, each in a named charset. Every method opens its own stream and closes it in a finally
 * block, so the stream is closed even when reading or writing throws.
 */
package com.syrovia.trend.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class FileUtils
{
    public static List<String> readLines(File targetFile) throws IOException
    {
        // ISO-8859-1 maps each byte to exactly one char, so any file decodes without error.
        return readLines(targetFile, "ISO-8859-1");
    }

    public static List<String> readLines(File targetFile, String charset) throws IOException
    {
        BufferedReader reader = null;
        List<String> lines = new ArrayList<String>();

        try
        {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(targetFile), charset));
            String readLine;

            // readLine strips the line terminators, and an empty file gives an empty list.
            while ((readLine = reader.readLine()) != null)
            {
                lines.add(readLine);
            }
        }
        finally
        {
            if (reader != null)
            {
                reader.close();
            }
        }

        return lines;
    }

    public static void writeStringToFile(String text, File file, String enc) throws IOException
    {
        BufferedWriter bw = null;
        try
        {
            // FileOutputStream replaces any existing content of the file.
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), enc));
            bw.write(text);
        }
        finally
        {
            if (bw != null)
            {
                bw.close();
            }
        }
    }

    public static String readFileToString(File file, String encoding) throws IOException
    {
        FileInputStream fis = null;
        byte[] bytes = null;
        try
        {
            fis = new FileInputStream(file);
            // The buffer is sized to the file length cast to int, and a single read call fills it.
            bytes = new byte[(int) file.length()];
            fis.read(bytes);
        }
        finally
        {
            if (fis != null)
            {
                fis.close();
            }
        }

        // Decoding happens after the stream is closed, using the caller's encoding name.
        return new String(bytes, encoding);
    }
}
