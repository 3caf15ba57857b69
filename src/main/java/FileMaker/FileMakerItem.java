package FileMaker;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of a tagged binary file, as read by FileMaker_2. The arrays are never null; missing
 * data gives empty arrays. "longs" holds 32-bit ints, the size of a long in the writer's era.
 */
public class FileMakerItem {

    public int tagName;
    public int tagNum;
    public int userDef;
    public List<byte[]> strings = new ArrayList<>();
    public int[] integers = new int[0];
    public int[] longs = new int[0];
    public byte[] bytes = new byte[0];
}
