package emoji;

import java.util.ArrayList;

/**
 * The emoji of the full emoji page, all single code points. The tabs of EmojiconsView jump to
 * fixed grid positions, so the group sizes must stay as they are: smileys and people 0-139, hearts
 * and love 140-192, animals and nature 193-314, food from 315.
 */
public class EmojiData {

    // Each row is an inclusive range {first, last} of code points.
    private static final int[][] PEOPLE = {
            {0x1F600, 0x1F64F}, // 80 faces and gestures
            {0x1F910, 0x1F917}, // 8 faces
            {0x1F920, 0x1F92F}, // 16 faces
            {0x1F440, 0x1F440}, // eyes
            {0x1F442, 0x1F450}, // 15 ear, nose, mouth and hands
            {0x1F466, 0x1F478}, // 19 people
            {0x1F47C, 0x1F47C}, // baby angel
    };

    private static final int[][] LOVE = {
            {0x1F48B, 0x1F49F}, // 21 kiss mark, ring, wedding and hearts
            {0x1F5A4, 0x1F5A4}, // black heart
            {0x1F9E1, 0x1F9E1}, // orange heart
            {0x1F90D, 0x1F90E}, // white and brown heart
            {0x1F970, 0x1F970}, // smiling face with hearts
            {0x1F337, 0x1F33C}, // 6 flowers
            {0x1F380, 0x1F38A}, // 11 ribbon, gift, cake and party
            {0x1F3E9, 0x1F3E9}, // love hotel
            {0x1F31F, 0x1F31F}, // glowing star
            {0x1F308, 0x1F308}, // rainbow
            {0x1F9F8, 0x1F9F8}, // teddy bear
            {0x1F4AB, 0x1F4AB}, // dizzy
            {0x1F4AE, 0x1F4AE}, // white flower
            {0x1F940, 0x1F940}, // wilted flower
            {0x1F3B6, 0x1F3B6}, // musical notes
            {0x1F483, 0x1F483}, // woman dancing
            {0x1F57A, 0x1F57A}, // man dancing
    };

    private static final int[][] ANIMALS = {
            {0x1F400, 0x1F43E}, // 63 rat to paw prints
            {0x1F980, 0x1F9AE}, // 47 crab to guide dog
            {0x1F331, 0x1F335}, // 5 seedling to cactus
            {0x1F33E, 0x1F344}, // 7 rice to mushroom
    };

    private static final int[][] FOOD = {
            {0x1F345, 0x1F37C}, // 56 tomato to baby bottle
            {0x1F37E, 0x1F37F}, // champagne, popcorn
            {0x1F32D, 0x1F330}, // hot dog, taco, burrito, chestnut
            {0x1F33D, 0x1F33D}, // ear of corn
            {0x1F950, 0x1F96F}, // 32 croissant to bagel
            {0x1F9C0, 0x1F9C2}, // cheese, cupcake, salt
    };

    public static final EmojiUtils[] DATA = build(PEOPLE, LOVE, ANIMALS, FOOD);

    private static EmojiUtils[] build(int[][]... groups) {
        ArrayList<EmojiUtils> list = new ArrayList<>();
        for (int[][] group : groups) {
            for (int[] range : group) {
                for (int code = range[0]; code <= range[1]; code++) {
                    list.add(EmojiUtils.fromCodePoint(code));
                }
            }
        }
        return list.toArray(new EmojiUtils[0]);
    }
}
