package crypto

typealias SecretsCryptor = secretscrypto.SecretsCryptor
