/*
 * Runs each file in the input directory through Jetifier's default-config processor into a file of
 * the same name in the output directory. A file already present in the output is skipped, so a
 * rerun only handles new inputs. When the processor writes nothing for a file, the input is copied
 * unchanged.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;

/** Rewrites (or copies, where nothing needs it) the support-library packages that the code calls to androidx (args: input dir, output dir). */
public class Jetify {
    public static void main(String[] args) throws Exception {
        File out = new File(args[1]);
        out.mkdirs();
        Processor processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, false, false, false, null);
        for (File in : new File(args[0]).listFiles()) {
            File target = new File(out, in.getName());
            if (!target.exists()) {
                processor.transform2(Set.of(new FileMapping(in, target)), false, false);
                if (!target.exists()) { // nothing to rewrite
                    Files.copy(in.toPath(), target.toPath());
                }
            }
        }
    }
}
