package app.renrirel.showdialog;

/**
 * 메모 기능 선택 Listener
 */
public interface FunctionSelectListener {
    /**
     * index selects a memo function. Callers define how indices map to functions.
     */
    public void selectFunction(int index);
}
