package com.renretix;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command: starts the API stand-in, launches the app's launcher activity under Robolectric and
 * reads typed commands from standard input, printing the screen after each. Not a test (the test run
 * doesn't pick it up); run it as the README says.
 */
public class AppConsole {

    /**
     * Printed once at the start and again for any word that command does not know; each word
     * listed here has a case in command.
     */
    static final String HELP = "commands: show | tap <id[#n] or text> | type <id> <text> | pick <row> [list id]"
            + " | menu [item title, id or home] | back | image <file> | cancel | broadcast <action> [key=value ...]"
            + " | notification <n> | facebook <id> <name> <e-mail> | web [link n or text] | wait <seconds> | launch | help | quit";

    public static void main(String[] args) throws Exception {
        // Robolectric needs androidx.test's classes, which Maven has only as .aar files: the build unpacks
        // their classes.jar under target/aar, and they join the class path here.
        List<URL> urls = new ArrayList<URL>();
        // These two jars come first in the list, and a URLClassLoader searches its URLs in order,
        // so their classes win over any entry of the class path with the same name.
        for (String jar : new String[] {"target/aar/monitor/classes.jar", "target/aar/idling/classes.jar"}) {
            urls.add(new File(jar).toURI().toURL());
        }
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            urls.add(new File(entry).toURI().toURL());
        }
        // The parent is the platform loader, not the one that started main, so the class-path
        // classes are loaded again by this loader next to the androidx jars that the startup
        // loader cannot see.
        ClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader());
        Thread.currentThread().setContextClassLoader(loader);
        // JUnitCore and Session are loaded by name through the new loader so that the runner and
        // the test share its classes; a direct class reference would resolve through main's own
        // loader.
        Class<?> core = loader.loadClass("org.junit.runner.JUnitCore");
        Object result = core.getMethod("runClasses", Class[].class)
                .invoke(null, (Object) new Class[] {loader.loadClass(Session.class.getName())});
        // The Result comes from the other loader and cannot be cast to this loader's types, so its
        // failures and traces are read by reflection.
        for (Object failure : (List<?>) result.getClass().getMethod("getFailures").invoke(result)) {
            System.out.println(failure.getClass().getMethod("getTrace").invoke(failure));
        }
        // exit ends the JVM even if non-daemon threads, such as a cached pool's, are still alive;
        // the exit code is 0 whatever the failures.
        System.exit(0);
    }

    /**
     * The whole console loop runs inside one JUnit test so that Robolectric sets up the
     * application environment around it.
     */
    @RunWith(RenreTixTestRunner.class)
    public static class Session {
        @Test
        public void run() throws Exception {
            StandIns.start();
            Phone phone = new Phone();
            System.out.println(HELP);
            phone.launch();
            System.out.print(phone.screen());
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            String line;
            System.out.print("> ");
            System.out.flush();
            // The loop ends on "quit" or at the end of input (readLine returns null). A command's
            // exception is printed after "! " and the loop goes on, so a mistyped id does not end
            // the session.
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.equals("quit")) {
                    break;
                }
                try {
                    if (command(phone, line)) {
                        System.out.print(phone.screen());
                    }
                } catch (Exception e) {
                    System.out.println("! " + e);
                }
                System.out.print("> ");
                System.out.flush();
            }
        }

        /**
         * Returns whether the screen should be printed next; the listings (menu and web with no
         * argument), facebook and any unknown word print their own lines and return false.
         */
        private boolean command(Phone phone, String line) throws Exception {
            // The limit of three keeps the spaces of type's text: "type street_input Avenida
            // Roosevelt" gives words[2] = "Avenida Roosevelt". rest is everything after the first
            // space, trimmed, for commands that take one free argument.
            String[] words = line.split("\\s+", 3);
            String rest = line.indexOf(' ') > 0 ? line.substring(line.indexOf(' ') + 1).trim() : "";
            switch (words[0]) {
                // An empty line (just Enter) refreshes the screen like show.
                case "":
                case "show":
                    phone.settle();
                    return true;
                case "tap":
                    phone.tap(rest);
                    return true;
                case "type":
                    phone.type(words[1], words.length > 2 ? words[2] : "");
                    return true;
                case "pick":
                    phone.pick(Integer.parseInt(words[1]), words.length > 2 ? words[2] : null);
                    return true;
                case "menu":
                    if (rest.isEmpty()) {
                        android.view.Menu menu = phone.menu();
                        for (int i = 0; i < menu.size(); i++) {
                            if (menu.getItem(i).isVisible()) {
                                System.out.println("  menu: " + menu.getItem(i).getTitle());
                            }
                        }
                        return false;
                    }
                    phone.menu(rest);
                    return true;
                case "back":
                    phone.back();
                    return true;
                case "image":
                    phone.image(rest);
                    return true;
                case "cancel":
                    phone.cancelOutside();
                    return true;
                // parts[0] is the action. Each later word is split at its first "=", so "k=a=b"
                // gives the key "k" and the value "a=b".
                case "broadcast":
                    List<String[]> extras = new ArrayList<String[]>();
                    String[] parts = rest.split("\\s+");
                    for (int i = 1; i < parts.length; i++) {
                        extras.add(parts[i].split("=", 2));
                    }
                    phone.broadcast(parts[0], extras);
                    return true;
                case "notification":
                    phone.notification(Integer.parseInt(rest));
                    return true;
                case "facebook":
                    // The e-mail is optional: with only an id and a name, who has two entries and
                    // null is passed.
                    String[] who = rest.split("\\s+", 3);
                    StandIns.facebookUser(who[0], who[1], who.length > 2 ? who[2] : null);
                    System.out.println("  Facebook will sign in " + who[1]);
                    return false;
                case "wait":
                    // The argument is in seconds: "wait 3" advances the phone's clock by 3000 ms.
                    phone.pass(Long.parseLong(rest) * 1000);
                    return true;
                case "web":
                    if (rest.isEmpty()) {
                        List<String[]> links = phone.links();
                        for (int i = 0; i < links.size(); i++) {
                            System.out.println("  link " + i + ": " + links.get(i)[0] + " -> " + links.get(i)[1]);
                        }
                        return false;
                    }
                    phone.followLink(rest);
                    return true;
                case "launch":
                    phone.launch();
                    return true;
                default:
                    System.out.println(HELP);
                    return false;
            }
        }
    }
}
