package secure

typealias SecureInfoRepository = security.SecureInfoRepository
