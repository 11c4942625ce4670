package com.ixridor.sdk.network.entities;

import java.io.Serializable;

/**
 * A class that represents a contract entity.
 * Base class that should be inherited in order
 * to convert contract properties.
 */
public class ContractEntity implements Serializable {

}
