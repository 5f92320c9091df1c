/*
 * Maps an integer function code to one of four private static handlers, two for story functions
 * and two for drawing board functions. Codes 1 to 4 select them in that order. Any other code is
 * ignored. No state is held, so callers need no setup.
 */
package com.qihoo.seat.main.manager;

public class DeviceFunctionSelectManager {

    private static final int STORY_FUNCTION_1 = 1;
    private static final int STORY_FUNCTION_2 = 2;
    private static final int DRAWING_BOARD_FUNCTION_1 = 3;
    private static final int DRAWING_BOARD_FUNCTION_2 = 4;

    public static void openDeviceFunction(int functionCode) {
        if (functionCode == STORY_FUNCTION_1) {
            openStoryFunction1();
        } else if (functionCode == STORY_FUNCTION_2) {
            openStoryFunction2();
        } else if (functionCode == DRAWING_BOARD_FUNCTION_1) {
            openDrawingBoardFunction1();
        } else if (functionCode == DRAWING_BOARD_FUNCTION_2) {
            openDrawingBoardFunction2();
        }
    }

    private static void openStoryFunction1() {
        //TODO open story function
    }

    private static void openStoryFunction2() {

    }

    private static void openDrawingBoardFunction1() {
        //TODO open board function
    }

    private static void openDrawingBoardFunction2() {

    }

}
