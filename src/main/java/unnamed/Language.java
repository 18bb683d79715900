/*
 * Holds the active string table and the list of known languages. initLocale reads
 * /languageInfo.txt, with one "label;locale;flag" line per language, the first time it runs with
 * an empty list. It then tries the requested locale, the device locale and en-US, each in full and
 * then by its two-letter prefix, until a strings file loads. loadLocale swaps in the new table,
 * optionally saves the locale to Settings, and calls update on every registered listener.
 * getString looks strings up by index.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class Language {
   private static String[] strings = null;
   private static String currentLocale = null;
   private static Vector languages = new Vector();
   /**
    * Created by the first addListener call.
    */
   private static Vector listeners = null;

   public static void addListener(Updatable listener) {
      if (listeners == null) {
         listeners = new Vector();
      }

      listeners.addElement(listener);
   }

   public static void removeListener(Updatable listener) {
      listeners.removeElement(listener);
   }

   private static void notifyListeners() {
      if (listeners != null) {
         for(int i = 0; i < listeners.size(); ++i) {
            ((Updatable)listeners.elementAt(i)).update();
         }
      }

   }

   public static String[] getLanguageCodes() {
      int count;
      // Returns null, not an empty array, when no languages are loaded.
      if ((count = languages.size()) != 0) {
         String[] codes = new String[count];

         for(int i = 0; i < count; ++i) {
            codes[i] = ((Option)languages.elementAt(i)).label;
         }

         return codes;
      } else {
         return null;
      }
   }

   public static String getLanguageDisplayName(String label) {
      String value = null;

      for(int i = 0; i < languages.size() && value == null; ++i) {
         Option option;
         if ((option = (Option)languages.elementAt(i)) != null && label.equals(option.label)) {
            value = option.value;
         }
      }

      return value;
   }

   public static String getCurrentLanguageCode() {
      String locale = null;

      try {
         locale = currentLocale;
      } catch (Exception e) {
      }

      // Matches the current locale against each entry's locale value. When nothing matches, the
      // first entry's label is returned, so at least one language must be loaded.
      if (locale != null && locale.length() > 0) {
         for(int i = 0; i < languages.size(); ++i) {
            Option option = (Option)languages.elementAt(i);
            if (locale.equals(option.value)) {
               return option.label;
            }
         }
      }

      return ((Option)languages.elementAt(0)).label;
   }

   public static void initLocale(String lang, boolean save) {
      InputStream in;
      // The language list is read only while it is empty.
      if (languages == null || languages.size() <= 0) {
         if ((in = openResource("/languageInfo.txt")) != null) {
            languages = new Vector();
            byte[] buffer = new byte[4096];

            try {
               // A single read of at most 4096 bytes. Anything beyond that is not read.
               int read = in.read(buffer);
               in.close();
               String[] lines;
               if ((lines = CanvasUtil.split(new String(buffer, 0, read, "UTF-8"), '\n')) != null) {
                  for(int i = 0; i < lines.length; ++i) {
                     String[] parts;
                     // Lines with fewer than three fields are skipped. "English;en-US;false" gives
                     // label "English" and locale "en-US", with the flag isLanguageRtl returns set
                     // to false.
                     if ((parts = CanvasUtil.split(lines[i], ';')) != null && parts.length >= 3) {
                        Option option;
                        (option = new Option()).label = parts[0].trim();
                        option.value = parts[1].trim();
                        option.selected = parts[2].trim().equalsIgnoreCase("true");
                        languages.addElement(option);
                     }
                  }
               }
            } catch (IOException e) {
               e.printStackTrace();
            }
         }
      }

      boolean loaded = false;

      // Try the requested locale, then the device locale, then en-US
      for(int attempt = 0; attempt < 3 && !loaded; ++attempt) {
         String locale;
         switch(attempt) {
         case 0:
            locale = lang;
            break;
         case 1:
            locale = System.getProperty("microedition.locale");
            break;
         default:
            locale = "en-US";
         }

         // For lang "pt-BR" with no such file, "pt" is tried next, then the device locale and its
         // prefix, then "en-US" and "en". loadLocale returns false for the locale already active,
         // so asking for it again also moves on to the next candidate.
         if (locale != null && locale.length() > 0 && false == (loaded = loadLocale(locale, save))) {
            loaded = loadLocale(locale.substring(0, 2), save);
         }
      }

   }

   public static boolean loadLocale(String locale, boolean save) {
      if (locale.equals("  ")) {
         // The two-space marker stands for the device locale.
         locale = System.getProperty("microedition.locale");
      }

      // When no locale is loaded yet, currentLocale is null and equalsIgnoreCase returns false, so
      // loading goes ahead.
      if (locale.equalsIgnoreCase(currentLocale)) {
         return false;
      } else {
         String[] loaded;
         // The strings are read from "/<locale>/strings.txt", for example "/de/strings.txt".
         if ((loaded = readStrings(openResource("/" + locale + "/strings.txt"))) == null) {
            return false;
         } else {
            currentLocale = locale;
            strings = loaded;
            // The locale is saved only when asked to and not empty. Settings errors are ignored.
            if (save && locale != null && !locale.equals("")) {
               try {
                  Settings.getInstance().setLanguage(locale);
               } catch (Exception e) {
               }
            }

            notifyListeners();
            return true;
         }
      }
   }

   public static String getLocale() {
      return currentLocale;
   }

   public static String getString(int index) {
      // With no table loaded, or with an index out of range, getString(80) returns "?80?".
      return strings != null && index >= 0 && index < strings.length ? strings[index] : "?" + index + "?";
   }

   public static boolean isLanguageRtl(String locale) {
      if (locale != null && locale.length() > 0) {
         // Compares the locale with each entry's locale value, ignoring case, and returns that
         // entry's flag. An unknown locale gives false.
         locale = locale.toLowerCase();

         for(int i = 0; i < languages.size(); ++i) {
            Option option;
            if ((option = (Option)languages.elementAt(i)).value.equalsIgnoreCase(locale)) {
               return option.selected;
            }
         }
      }

      return false;
   }

   private static InputStream openResource(String name) {
      InputStream in;
      try {
         // An absolute name such as "/languageInfo.txt" resolves from the root of the archive,
         // whatever class is used for the lookup.
         if ((in = name.getClass().getResourceAsStream(name)) == null) {
            throw new IOException("File not found: " + name);
         }
      } catch (Throwable e) {
         return null;
      }

      return new BufferedInput(in, (byte)0);
   }

   // The first line holds the number of strings, each following line one string
   private static String[] readStrings(InputStream in) {
      // For example, "3\nA\nB\nC\n" gives {"A","B","C"}. A last line with no line feed is not
      // stored. A count that cannot be parsed makes the result null. Lines beyond the count throw
      // an exception that is swallowed, and the table filled so far is returned. Lines over 4096
      // bytes are cut short.
      byte[] buffer = new byte[4096];
      String[] result = null;
      if (in != null) {
         int count = 0;
         try {
            int length = 0;
            int ch;
            while((ch = in.read()) != -1) {
               if (ch != 13) {
                  if (ch == 10) {
                     String line = new String(buffer, 0, length, "UTF-8");
                     if (result == null) {
                        result = new String[Integer.parseInt(line)];
                     } else {
                        result[count++] = line;
                     }

                     length = 0;
                  } else {
                     if (length < 4096) {
                        buffer[length++] = (byte)ch;
                     }
                  }
               }
            }

            in.close();
         } catch (Throwable e) {
         }
      }

      return result;
   }
}
