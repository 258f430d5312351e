/*
 * File system helpers for the app's recordings and text: creating, renaming, moving and deleting
 * files and folders, reading and writing whole files as bytes or UTF-8 text, locating external and
 * app-specific folders, and cleaning audio file names. ensureDirectory is the shared first step:
 * createFile, writeBytesToFile and getExternalDir pass it the target folder before using it. Most
 * failures come back as null or false with a log line or stack trace rather than as exceptions,
 * but getRecordsDir throws when its folder cannot be made.
 */
package app.storage;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;

import audio.AudioFormats;
import logging.Logger;

public class FileUtils {

  public static String appendExtension(String fileName, String extension) {
    return fileName + "." + extension;
  }

  /**
   * Returns null when dir is null or creation throws. When the name is taken it retries with "1"
   * prefixed, so an existing "rec.wav" leads to "1rec.wav", then "11rec.wav", until a free name is
   * found. A file that cannot be written is still returned after the error is logged.
   */
  public static File createFile(File dir, String fileName) {
    File createdFile = null;
    if (dir != null) {
      ensureDirectory(dir);
      Logger.info("FileUtil", "createFile path = " + dir.getAbsolutePath() + " fileName = " + fileName);
      File file = new File(dir, fileName);
      if (!file.exists()) {
        try {
          boolean createNewFile = file.createNewFile();
          // createNewFile can return false if the file appeared after the exists check; the file
          // is returned either way.
          if (createNewFile) {
            Logger.debug("FileUtil", "The file was successfully created! - " + file.getAbsolutePath());
          } else {
            Logger.debug("FileUtil", "The file exist! - " + file.getAbsolutePath());
          }
          createdFile = file;
        } catch (IOException e) {
          Logger.error("FileUtil", "Failed to create the file.", e);
          return null;
        }
        if (!file.canWrite()) {
          Logger.error("FileUtil", "The file can not be written.");
        }
      } else {
        Logger.error("FileUtil", "File already exists!! Please rename file!");
        Logger.debug("FileUtil", "Renaming file");
        return createFile(dir, "1" + fileName);
      }
    }
    return createdFile;
  }

  /**
   * Deletes only regular files, recursing into folders but leaving the folders themselves in
   * place, and stops at the first file that fails. A null argument gives false. A missing path
   * gives true, because listFiles returns null for it.
   */
  public static boolean deleteFile(File dir) {
    if (dir == null) {
      return false;
    } else if (dir.isFile()) {
      return dir.delete();
    } else {
      File[] files = dir.listFiles();
      if (files != null) {
        for (File child : files) {
          if (!deleteFile(child)) {
            return false;
          }
        }
      }
      return true;
    }
  }

  /**
   * A null dir makes deleteRecursive return true, so the logging branch does not dereference it.
   */
  public static boolean deleteDirectory(File dir) {
    boolean result = deleteRecursive(dir);
    if (result) {
      return true;
    } else {
      Logger.error("FileUtil", "Failed to delete directory: " + dir.getAbsolutePath());
      return false;
    }
  }

  public static boolean deleteRecursive(File file) {
    boolean result = true;
    if (file != null && file.exists()) {
      if (file.isDirectory()) {
        String[] children = file.list();
        if (children != null) {
          for (int i = 0; i < children.length; i++) {
            // The &= keeps deleting the remaining children after one fails, but the parent is then
            // kept because result is false.
            result &= deleteRecursive(new File(file, children[i]));
          }
        }
      }
      if (result && file.delete()) {
        Logger.info("FileUtil", "File deleted: " + file.getAbsolutePath());
      } else {
        result = false;
      }
    }
    return result;
  }

  // Returns the part after the last dot, or the whole string if there is none
  public static String getExtension(String displayName) {
    String name = displayName;
    if (name.contains(".")) {
      int index = name.lastIndexOf(".");
      // The bounds test keeps a trailing dot from yielding an empty extension: "clip." is returned
      // unchanged, while "a.b.mp3" gives "mp3".
      if (index >= 0 && (index + 1) < name.length()) {
        name = name.substring(name.lastIndexOf(".") + 1);
      }
    }
    return name;
  }

  public static String getSpeechFileName(long number) {
    return "Speech-" + number;
  }

  /**
   * Returns 0 both for a missing path and for a directory, so 0 does not tell an empty file from
   * no file.
   */
  public static long fileSize(String filePath) {
    File file = new File(filePath);
    if (!file.exists()) {
      return 0;
    } else if (file.isFile()) {
      return file.length();
    } else {
      return 0;
    }
  }

  public static boolean isDeleteCommand(String ext) {
    return "del".equalsIgnoreCase(ext);
  }

  public static boolean isExternalReadable() {
    String state = Environment.getExternalStorageState();
    return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
  }

  public static boolean isExternalWritable() {
    return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
  }

  /**
   * Any existing path is returned as is, whether it is a directory or not. Otherwise mkdirs is
   * tried, and null is returned after logging if it fails or throws, or if file is null.
   */
  public static File ensureDirectory(File file) {
    if (file != null) {
      if (file.exists()) {
        Logger.info("FileUtil", "Dir already exists");
        return file;
      } else {
        try {
          boolean mkdirs = file.mkdirs();
          if (mkdirs) {
            Logger.info("FileUtil", "Dirs are successfully created");
            return file;
          } else {
            Logger.error("FileUtil", "Dirs are NOT created! Please check permission write to external storage!");
          }
        } catch (Exception e) {
          Logger.warn("FileUtil", e);
        }
      }
    }

    Logger.error("FileUtil", "File is null or unable to create dirs");
    return null;
  }

  public static boolean hasAudioExtension(String ext) {
    boolean result = false;
    for (int i = 0; i < AudioFormats.extensions.length; i++) {
      String audioExt = AudioFormats.extensions[i];
      if (audioExt.equalsIgnoreCase(ext)) {
        result = true;
        break;
      }
    }
    return result;
  }

  public static String getFileNameDateTime() {
    return DateUtils.formatDateTime(System.currentTimeMillis());
  }

  public static String getFileNameDate() {
    return DateUtils.formatDate(System.currentTimeMillis());
  }

  public static String getFileNameTime() {
    return DateUtils.formatTime(System.currentTimeMillis());
  }

  public static String timestamp() {
    return String.valueOf(System.currentTimeMillis());
  }

  public static File getTextSpeechDir() {
    return getExternalDir("TextSpeech");
  }

  public static File getRecordsDir(Context context) throws FileNotFoundException {
    File file = getMusicSubDir(context, "records");
    if (file == null) {
      // FileNotFoundException is thrown without being declared
      throw sneakyThrow(new FileNotFoundException());
    }
    return file;
  }

  public static File getMusicSubDir(Context context, String subDirName) {
    // This is the app-specific external Music folder, which can be null when shared storage is
    // unavailable. In that case, or when the sub-folder cannot be made, the method returns null.
    File dir = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
    if (dir != null) {
      File subDir = new File(dir, subDirName);
      if (subDir.exists() || subDir.mkdirs()) {
        return subDir;
      } else {
        Logger.error("FileUtil", "Directory not created");
      }
    }
    return null;
  }

  /**
   * Only a null or empty name gives null. The File under the external storage root is returned
   * even when storage is not mounted or the folder could not be made.
   */
  public static File getExternalDir(String dirName) {
    if ((dirName != null) && !dirName.isEmpty()) {
      File dir = new File(Environment.getExternalStorageDirectory(), dirName);
      if (isExternalReadable() && isExternalWritable()) {
        ensureDirectory(dir);
      } else {
        Logger.error("FileUtil", "External storage are not readable or writable");
      }
      return dir;
    }
    return null;
  }

  public static boolean exists(String path) {
    File file = new File(path);
    return file.exists();
  }

  public static String readAssetText(Context context, String filePath) {
    AssetManager assets = context.getResources().getAssets();
    try (InputStream stream = assets.open(filePath)) {
      // The buffer is sized from available() and filled by one read, and the bytes are decoded
      // with the platform default charset.
      int size = stream.available();
      byte[] buffer = new byte[size];
      stream.read(buffer);
      return new String(buffer);
    } catch (IOException e) {
      e.printStackTrace();
    }
    return null;
  }

  public static byte[] readFileBytes(String filePath) {
    File file = new File(filePath);
    // Missing paths and directories give null before any stream is opened; read errors also give
    // null.
    if (!file.exists() || file.isDirectory()) {
      return null;
    }
    try (FileInputStream stream = new FileInputStream(file)) {
      int size = stream.available();
      byte[] buffer = new byte[size];
      stream.read(buffer);
      return buffer;
    } catch (IOException e) {
      e.printStackTrace();
    }
    return null;
  }

  public static String readFileText(String filePath) {
    byte[] bytes = readFileBytes(filePath);
    return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
  }

  public static File renameFile(File oldFile, String fileName, String fileExt) {
    if (!oldFile.exists()) {
      return null;
    }
    Logger.info("FileUtil", "old File: " + oldFile.getAbsolutePath());
    File newFile = new File(oldFile.getParentFile().getAbsolutePath() + File.separator + fileName + "." + fileExt);
    Logger.info("FileUtil", "new File: " + newFile.getAbsolutePath());
    boolean success = oldFile.renameTo(newFile);
    return success ? newFile : null;
  }

  public static boolean moveFile(File oldFile, File newFile) {
    if (!oldFile.exists()) {
      return false;
    }
    Logger.info("FileUtil", "old File: " + oldFile.getAbsolutePath());
    Logger.info("FileUtil", "new File: " + newFile.getAbsolutePath());
    // The rename is attempted up to three times before false is returned.
    boolean success = oldFile.renameTo(newFile);
    if (!success) {
      success = oldFile.renameTo(newFile);
      if (!success) {
        success = oldFile.renameTo(newFile);
      }
    }
    return success;
  }

  @SuppressWarnings("UnnecessaryLocalVariable")
  public static String removeAudioExtension(String s) {
    String cleaned = s;
    if (s.contains(".")) {
      int index = s.lastIndexOf(".");
      if (index >= 0 && (index + 1) < s.length()) {
        String ext = s.substring(index + 1);
        if (hasAudioExtension(ext) || isDeleteCommand(ext)) {
          cleaned = s.substring(0, s.lastIndexOf("."));
        }
      }
    }
    return cleaned;
  }

  public static boolean writeBytesToFile(byte[] buffer, String filePath) {
    int bufferSize = 1024;
    boolean result = true;
    File file = new File(filePath);
    // An existing regular file is overwritten from the start; a directory at the path fails at
    // once.
    if (file.exists()) {
      if (file.isDirectory()) {
        return false;
      }
    } else {
      // For a bare relative name getParentFile is null, so ensureDirectory returns null and the
      // write fails.
      File dir = ensureDirectory(file.getParentFile());
      if (dir == null) {
        return false;
      }
      boolean createNewFile;
      try {
        createNewFile = file.createNewFile();
      } catch (IOException e) {
        e.printStackTrace();
        return false;
      }
      if (!createNewFile) {
        return false;
      }
    }
    try (OutputStream outStream = new BufferedOutputStream(new FileOutputStream(file), bufferSize)) {
      outStream.write(buffer);
    } catch (IOException e) {
      e.printStackTrace();
      result = false;
    }
    return result;
  }

  public static boolean writeStringToFile(String text, String filePath) {
    return writeBytesToFile(text.getBytes(StandardCharsets.UTF_8), filePath);
  }

  public static long bytesToDurationMs(long numberBytes, int sampleRate, int channels, int bytesPerSample) {
    // Duration is bytes times 1000 over bytes per second, kept to five decimals and then truncated
    // by longValue. For example, 88200 bytes at 44100 Hz, 1 channel and 2 bytes per sample gives
    // 88200000 / 88200 = 1000 ms. A zero divisor throws ArithmeticException.
    BigDecimal bytesDuration = BigDecimal.valueOf(numberBytes * 1000L);
    BigDecimal secondsDivisor = BigDecimal.valueOf(sampleRate * channels * bytesPerSample);
    return bytesDuration.divide(secondsDivisor, 5, RoundingMode.HALF_DOWN).longValue();
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
