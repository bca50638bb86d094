package javax.commerce.gates;

/**
 * An instrument and protocol pairing a gate can pick from.
 */
public interface IPRelations
{
}
