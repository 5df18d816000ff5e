/**
 * Inherits everything from SimpleMessageReceptionist and declares no members of its own.
 */
public class SimpleMessageBoy extends SimpleMessageReceptionist {

}
