/*
 * Host session (the TV's part, not the app's): sets the device up, starts the app's launcher
 * activity and carries out the commands of standard input, printing the screen after each.
 */
package com.alremex.tvphoto.host;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;


@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class HostSession {

    @Test
    public void session() throws Exception {
        Device device = new Device();
        String media = System.getProperty("host.media");
        device.setUp(media == null || media.isEmpty() ? null : new File(media));
        device.run(device::launch);
        System.out.print(device.screen());

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] words = line.split("\\s+", 2);
            String argument = words.length > 1 ? words[1] : "";
            switch (words[0]) {
                case "allow":
                case "deny":
                    device.answerPermission(words[0].equals("allow"));
                    break;
                case "key":
                    String[] keyWords = argument.split("\\s+");
                    int code = KeyEvent.keyCodeFromString("KEYCODE_" + keyWords[0]);
                    if (code == KeyEvent.KEYCODE_UNKNOWN) {
                        System.out.println("! unknown key " + keyWords[0]);
                        continue;
                    }
                    device.key(code, keyWords.length > 1 && keyWords[1].equals("long"));
                    break;
                case "type":
                    device.type(argument);
                    break;
                case "wait":
                    device.waitMs(Long.parseLong(argument));
                    break;
                case "shot":
                    device.settle();
                    device.shot(new File(argument));
                    System.out.println("! wrote " + argument);
                    break;
                case "mount":
                case "eject":
                    device.storage(words[0].equals("mount"));
                    break;
                case "dream":
                    device.dream();
                    break;
                case "job":
                    device.runJobs();
                    break;
                case "program":
                    String[] numbers = argument.split("\\s+");
                    device.program(Long.parseLong(numbers[0]), Integer.parseInt(numbers[1]));
                    break;
                case "channels":
                    System.out.print(TvProvider.dump(device.app.getContentResolver()));
                    continue;
                case "quit":
                    return;
                default:
                    System.out.println("! unknown command " + words[0]);
                    continue;
            }
            System.out.print(device.screen());
        }
    }
}
