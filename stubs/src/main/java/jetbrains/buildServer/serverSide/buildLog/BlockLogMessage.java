/* Stand-in for TeamCity's plug-in API, written from this project's callers; TeamCity itself is not served here. */
package jetbrains.buildServer.serverSide.buildLog;

import jetbrains.buildServer.messages.Status;

/** The opening message of a block in the build log, which the messages inside it name as parent. */
public class BlockLogMessage extends LogMessage {
    private final String blockType;
    private final String renderingHint;

    public BlockLogMessage(String text, String blockType, String renderingHint, BlockLogMessage parent) {
        super(text, Status.NORMAL, parent);
        this.blockType = blockType;
        this.renderingHint = renderingHint;
    }

    public String getBlockType() {
        return blockType;
    }

    public String getRenderingHint() {
        return renderingHint;
    }
}
